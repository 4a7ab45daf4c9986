/*
 * Prepares facial recognition data for passengers: it downloads a zip of photos into app storage,
 * extracts it, and turns each photo into a face token stored in both the face engine and the
 * database. The backupImages preference decides what the screen shows. Until a download succeeds
 * there is only a download button; after that there are buttons to generate, clear and list face
 * tokens. Downloading streams to a temporary zip on the IO dispatcher, checks every entry path
 * against the output folder, then deletes the zip. Token generation walks the extracted images in
 * one coroutine and posts progress to a dialog on the UI thread.
 */
package com.cyvotix.validador.ui.screens.settings.facialSettings

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.cyvotix.validador.App
import com.cyvotix.validador.BaseActivity
import com.cyvotix.validador.R
import com.cyvotix.validador.data.model.PassengerWithFaceToken
import com.cyvotix.validador.ui.screens.settings.SettingsActivity
import com.cyvotix.validador.ui.viewmodel.AppViewModelFactory
import com.cyvotix.validador.ui.viewmodel.PassengerViewModel
import com.cyvotix.validador.ui.viewmodel.PassengerWithFaceTokenViewModel
import com.cyvotix.validador.ui.widget.EvotDialogs
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.FacialImageUtils
import com.cyvotix.validador.utils.setupFullscreen
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FacialSettings : BaseActivity() {

    private lateinit var devicePrefs: DevicePreferences

    private lateinit var containerLayout: LinearLayout
    private lateinit var backButton: Button
    /**
     * Holds only the token-generation dialog, so onDestroy can dismiss it. The download dialog is
     * a local variable in downloadAndExtractZip and is not stored here.
     */
    private var progressDialog: ProgressDialog? = null


    /**
     * Lazy, so the application is read only when a view model is first needed, after the activity
     * is attached.
     */
    private val factory: AppViewModelFactory by lazy { (application as App).viewModelFactory }
    private val passengerViewModel: PassengerViewModel by viewModels { factory }
    private val passengerWithFaceTokenViewModel: PassengerWithFaceTokenViewModel by viewModels { factory }

    /**
     * The order matters: the layout must be set before findViewById, and devicePrefs must be
     * assigned before checkBackupStatus reads it.
     */
    override fun onCreateBase(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_facial_settings)

        devicePrefs = DevicePreferences.getInstance(this)

        containerLayout = findViewById(R.id.containerLayout)
        backButton = findViewById(R.id.backButton)

        setupBackButton()
        setupFullscreen(this)

        // Inicializa o FacePassHandler se ainda não foi inicializado
        App.initializeFacePassIfNeeded(this)

        // onResume calls checkBackupStatus again right after this, so on first start the container
        // is built twice.
        checkBackupStatus()
    }

    private fun checkBackupStatus() {
        val hasBackup = devicePrefs.backupImages
        // Clearing first makes this safe to call repeatedly from onCreateBase, onResume and after
        // a download without stacking duplicate buttons.
        containerLayout.removeAllViews()
        if (hasBackup) {
            showGenerateFaceTokenButton()
        } else {
            showDownloadButton()
        }
    }

    private fun setupBackButton() {
        backButton.setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP reuses an existing SettingsActivity and drops activities
            // above it instead of starting a new copy. finish then removes this screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
            finish()
        }
    }

    private fun showDownloadButton() {
        val downloadButton = Button(this).apply {
            text = "Realizar Download"
            setBackgroundColor(ContextCompat.getColor(context, R.color.secondary))
            setTextColor(ContextCompat.getColor(context, android.R.color.white))
            setOnClickListener {
                // When the download succeeds, backupImages is set and the container is rebuilt,
                // which replaces this button with the token controls.
                downloadAndExtractZip()
            }
        }
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER
        containerLayout.addView(downloadButton, layoutParams)
    }

    private fun showGenerateFaceTokenButton() {
        // The three buttons go in a nested vertical layout so they are centred as one group.
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }

        val generateBtn = Button(this).apply {
            text = "Gerar FaceToken"
            setBackgroundColor(ContextCompat.getColor(context, R.color.secondary))
            setTextColor(ContextCompat.getColor(context, android.R.color.white))
            setOnClickListener { generateFaceTokensForAllImages() }
        }

        val removeAllBtn = Button(this).apply {
            text = "Limpar FaceTokens"
            setBackgroundColor(ContextCompat.getColor(context, R.color.danger_primary))
            setTextColor(ContextCompat.getColor(context, android.R.color.white))
            setOnClickListener { removeAllFaceToken() }
        }

        // Botão para mostrar faceTokens
        val showFaceTokenBtn = Button(this).apply {
            text = "Visualizar FaceTokens"
            setBackgroundColor(ContextCompat.getColor(context, R.color.primary))
            setTextColor(ContextCompat.getColor(context, android.R.color.white))
            setOnClickListener { showAllFaceTokens() }
        }

        container.addView(generateBtn)
        container.addView(removeAllBtn)
        container.addView(showFaceTokenBtn)

        containerLayout.addView(container)
    }

    private fun generateFaceTokensForAllImages() {
        // When the engine is missing, initialization is requested but this tap does nothing more.
        // The user has to tap again once the engine is ready.
        if (App.facePassHandler == null) {
            Toast.makeText(this, "FacePassHandler não inicializado", Toast.LENGTH_SHORT).show()
            App.initializeFacePassIfNeeded(this)
            return
        }

        val images = FacialImageUtils.getFacialPassengersImages(this)
        if (images.isEmpty()) {
            Toast.makeText(this, "Nenhuma imagem encontrada", Toast.LENGTH_SHORT).show()
            return
        }

        // Kept in the field so onDestroy can close it. max is the image count, so the bar moves
        // one step per image; 40 images give 40 steps.
        progressDialog = ProgressDialog(this).apply {
            setTitle("Processando Imagens")
            setMessage("Gerando faceTokens...")
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            max = images.size
            setCancelable(false)
            show()
        }

        // Images are processed one at a time, in list order, on the IO dispatcher. Both counters
        // belong to this coroutine only.
        lifecycleScope.launch(Dispatchers.IO) {
            var processedCount = 0
            var successCount = 0

            for (imageFile in images) {
                val success = processSingleImage(imageFile)
                if (success) successCount++
                processedCount++

                runOnUiThread {
                    // Progress is posted after each image. For example, after the 3rd of 10 images
                    // with 2 successes, the message reads "Processando 3 de 10 - 2 sucessos".
                    progressDialog?.setProgress(processedCount)
                    progressDialog?.setMessage("Processando $processedCount de ${images.size} - $successCount sucessos")
                }
            }

            runOnUiThread {
                progressDialog?.dismiss()
                Toast.makeText(
                    this@FacialSettings,
                    "Processamento concluído: $successCount/${images.size} faceTokens gerados",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Returns true only if every step succeeds. A null bitmap, an unknown passenger, a non-zero
     * addFace result, a failed bind or any exception returns false. The caller counts that as a
     * failure and moves on to the next image.
     */
    private suspend fun processSingleImage(imageFile: File): Boolean {
        return try {
            // This name is used both as the lookup key for the passenger's photo URL and in log
            // messages.
            val imageName = FacialImageUtils.getImageFileName(imageFile)

            // 1. Carregar a imagem como Bitmap
            val bitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
            if (bitmap == null) {
                Log.w("FacialSettings", "Bitmap é nulo para o arquivo: $imageName")
                return false
            }

            // 2. Buscar o passageiro no banco de dados pela URL
            val passenger = passengerViewModel.getPassengerByPhotoUrl(imageName)
            // Images with no matching passenger are skipped before the engine is called, so no
            // face is added for them.
            if (passenger == null) {
                Log.w("FacialSettings", "Passageiro não encontrado para: $imageName")
                return false
            }
            Log.d(
                "FacialSettings",
                "Passageiro encontrado para: $imageName, ${passenger.id} - ${passenger.fullName}"
            )

            // 3. Gerar o faceToken usando o mcvfacepass (addFace)
            val addFaceResult = App.facePassHandler?.addFace(bitmap)
            if (addFaceResult == null || addFaceResult.result != 0) { // 0 indica sucesso no addFace
                Log.e("FacialSettings", "Falha ao gerar faceToken para: $imageName")
                return false
            }

            // ISO-8859-1 maps each byte to exactly one character, so the stored string has the
            // same length as the token byte array. The engine still receives the original bytes in
            // bindGroup.
            val faceToken = String(addFaceResult.faceToken, StandardCharsets.ISO_8859_1)

            // 4. Adicionar o faceToken ao grupo principal da engine (bindGroup)
            val bindGroupSuccess = App.facePassHandler?.bindGroup("facex_face", addFaceResult.faceToken) ?: false
            if (!bindGroupSuccess) {
                Log.e("FacialSettings", "Falha ao vincular faceToken ao grupo para: $imageName")
                return false
            }

            // 5. Inserir ou atualizar o faceToken no banco de dados
            val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            val passengerFaceTokenEntity = PassengerWithFaceToken(
                passengerId = passenger.id,
                faceToken = faceToken,
                device = deviceId,
            )
            passengerWithFaceTokenViewModel.insert(passengerFaceTokenEntity)

            Log.i("FacialSettings", "FaceToken salvo no banco para o passageiro: ${passenger.id}")
            true // Sucesso
        } catch (e: Exception) {
            // Catching here keeps one bad image from ending the whole batch; it only adds to the
            // failure count.
            Log.e("FacialSettings", "Erro ao processar imagem: ${e.message}")
            e.printStackTrace()
            false
        }
    }

    private fun showAllFaceTokens() {
        // Collects the view model's flow of all rows. Each emission is handled on Main and shows
        // either an empty-list toast or the dialog, so a later change to the table shows a result
        // again.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                passengerWithFaceTokenViewModel.allPassengersWithFaceToken.collect { facePasses ->
                    withContext(Dispatchers.Main) {
                        if (facePasses.isEmpty()) {
                            Toast.makeText(
                                this@FacialSettings,
                                "Nenhum faceToken cadastrado",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            showFaceTokensDialog(facePasses)
                        }
                    }
                }

            } catch (e: Exception) {
                // Errors thrown by the flow are logged, and a toast reports them on the main
                // thread.
                Log.e("FacialSettings", "Erro ao buscar faceTokens: ${e.message}")
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@FacialSettings, "Erro ao buscar faceTokens", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun showFaceTokensDialog(faceTokens: List<PassengerWithFaceToken>) {
        EvotDialogs.info(this, "FaceTokens Cadastrados", formatFaceTokensMessage(faceTokens))
    }

    /**
     * Builds a total line, then one four-line block per row. For example, two rows give "Total: 2
     * faceTokens" followed by two blocks, each ending in a dashed line. Tokens shorter than 20
     * characters are shown in full but still get "...".
     */
    private fun formatFaceTokensMessage(faceTokens: List<PassengerWithFaceToken>): String {
        val messageBuilder = StringBuilder()
        messageBuilder.append("Total: ${faceTokens.size} faceTokens\n\n")

        faceTokens.forEach { faceToken ->
            messageBuilder.append("PassengerID: ${faceToken.passengerId}\n")
            messageBuilder.append("FaceToken: ${faceToken.faceToken.take(20)}...\n") // Mostra apenas primeiros 20 caracteres
            messageBuilder.append("Device: ${faceToken.device}\n")
            messageBuilder.append("----------------\n")
        }

        return messageBuilder.toString()
    }

    private fun downloadAndExtractZip() {
        // This dialog is launched in lifecycleScope on the main dispatcher, so the dismiss and
        // toasts after the IO work run on the UI thread.
        val progressDialog = ProgressDialog(this).apply {
            setTitle("Download em andamento")
            setMessage("Baixando arquivos faciais...")
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setCancelable(false)
            // max is 100 because downloadFile reports progress as a percentage.
            max = 100
        }
        progressDialog.show()

        lifecycleScope.launch {
            try {
                // downloadFile already switches to IO itself, so this outer switch just nests the
                // same dispatcher.
                val success = withContext(Dispatchers.IO) {
                    downloadFile(progressDialog)
                }

                progressDialog.dismiss()
                if (success) {
                    // The flag is set only after a full download and a successful extraction. On
                    // failure it stays unchanged and the download button remains.
                    devicePrefs.backupImages = true
                    Toast.makeText(this@FacialSettings, "Download e extração concluídos!", Toast.LENGTH_SHORT).show()
                    checkBackupStatus()
                } else {
                    Toast.makeText(this@FacialSettings, "Erro no download ou extração. Tente novamente.", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // The dialog is dismissed on every path because it cannot be cancelled by the
                // user.
                progressDialog.dismiss()
                Toast.makeText(this@FacialSettings, "Erro: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Streams the archive into facial_passengers/faciais.zip and extracts it into the same folder.
     * It returns the extraction result, or false if any exception is thrown.
     */
    private suspend fun downloadFile(progressDialog: ProgressDialog): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                // The URL configured in devicePrefs is used when set; otherwise a fixed default
                // address is used.
                val url = URL(devicePrefs.facialPhotosUrl ?: "https://files.example/resources/faciais-rio2/faciais.zip")
                val connection = url.openConnection()
                // Both timeouts are 30 seconds. A stalled connect or read throws, and the catch
                // returns false.
                connection.connectTimeout = 30000
                connection.readTimeout = 30000
                connection.connect()

                // contentLength is -1 when the server sends no length, and then no progress
                // updates are made.
                val fileLength = connection.contentLength
                val input = BufferedInputStream(connection.getInputStream())

                val directory = File(filesDir, "facial_passengers")
                if (!directory.exists()) directory.mkdirs()

                val zipFile = File(directory, "faciais.zip")
                val output = FileOutputStream(zipFile)

                val data = ByteArray(DEFAULT_BUFFER_SIZE)
                var total: Long = 0
                var count: Int

                while (input.read(data).also { count = it } != -1) {
                    total += count
                    if (fileLength > 0) {
                        // total is a Long, so total*100 does not overflow on large files. For
                        // example, 512000 of 2048000 bytes gives 51200000/2048000 = 25.
                        val progress = (total * 100 / fileLength).toInt()
                        // The dialog must be updated on the UI thread, so each chunk switches to
                        // Main before writing progress.
                        withContext(Dispatchers.Main) {
                            progressDialog.progress = progress
                            progressDialog.setMessage("Baixando... $progress%")
                        }
                    }
                    output.write(data, 0, count)
                }

                output.flush()
                output.close()
                input.close()

                // Files are extracted next to the zip, and the zip is deleted whether or not
                // extraction succeeded.
                val extractSuccess = extractZipFile(zipFile, directory)
                zipFile.delete()

                extractSuccess
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    }

    /**
     * Reads entries in order and resolves each one through resolveZipEntryFile. If an entry
     * resolves outside outputDir, extraction stops with false, but files already written stay on
     * disk. Both streams are closed in finally on every path.
     */
    private fun extractZipFile(zipFile: File, outputDir: File): Boolean {
        val fis = FileInputStream(zipFile)
        val zis = ZipInputStream(BufferedInputStream(fis))
        return try {
            var entry: ZipEntry?

            while (zis.nextEntry.also { entry = it } != null) {
                val file = resolveZipEntryFile(outputDir, entry!!.name) ?: return false
                if (!entry!!.isDirectory) {
                    // Parent folders are created because an archive can list a file without a
                    // separate entry for its directory.
                    File(file.parent).mkdirs()
                    FileOutputStream(file).use { fos ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        var len: Int
                        // read returns -1 at the end of the current entry, so this loop copies
                        // exactly one entry's bytes.
                        while (zis.read(buffer).also { len = it } > 0) {
                            fos.write(buffer, 0, len)
                        }
                    }
                } else {
                    file.mkdirs()
                }
            }
            zis.closeEntry()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            zis.close()
            fis.close()
        }
    }

    /**
     * Resolve um nome de entrada do zip contra o diretório de saída garantindo
     * que o caminho canônico permaneça dentro do diretório-pai esperado.
     * Bloqueia entradas do tipo "../../etc/passwd" (Zip Slip / CWE-22).
     *
     * @return o File validado, ou null se a entrada tentar escapar do diretório.
     */
    private fun resolveZipEntryFile(outputDir: File, entryName: String): File? {
        val destFile = File(outputDir, entryName)
        // Canonical paths resolve ".." segments and symlinks. For example, entry "a/../../b.jpg"
        // under /x/facial_passengers resolves to /x/b.jpg, which fails both checks below.
        val outputCanonical = outputDir.canonicalPath
        val destCanonical = destFile.canonicalPath
        // Equality allows the folder itself. Appending the separator stops a sibling such as
        // /x/facial_passengers2 from passing the prefix test.
        if (destCanonical != outputCanonical && !destCanonical.startsWith(outputCanonical + File.separator)) {
            Log.e("FacialSettings", "Zip Slip bloqueado: entrada '$entryName' resolveria para fora de $outputCanonical")
            return null
        }
        return destFile
    }

    private fun removeAllFaceToken() {
        // Clears every group and face in the engine, deletes all token rows, and then recreates
        // the "facex_face" group so later bindGroup calls have a group to bind to. When the
        // handler is null, only the database rows are deleted.
        val ret = App.facePassHandler?.clearAllGroupsAndFaces()
        passengerWithFaceTokenViewModel.deleteAll()
        App.facePassHandler?.initLocalGroup("facex_face")
        print(ret)
    }

    override fun onResume() {
        // Rebuilding on every resume keeps the visible buttons in line with the current
        // backupImages value.
        super.onResume()
        checkBackupStatus()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the token-generation dialog if it is still showing when the activity is
        // destroyed.
        progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }
}
