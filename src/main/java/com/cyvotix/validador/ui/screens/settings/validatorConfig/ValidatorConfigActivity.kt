/*
 * Builds the support-only validator settings screen in code, behind a PIN dialog. onCreateBase
 * only loads preferences and shows the prompt, so the lateinit views stay unset until a correct
 * PIN runs buildLayout. Volume is kept as an optional local override in DevicePreferences: the bar
 * writes it, the default button clears it, and renderVolume shows either the override or the
 * catalog default. Reader actions go through the App's BLE sender and access output. Each one is
 * launched in lifecycleScope and reports failure by toast or in a dialog.
 */
package com.cyvotix.validador.ui.screens.settings.validatorConfig

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.cyvotix.validador.App
import com.cyvotix.validador.BaseActivity
import com.cyvotix.validador.BuildConfig
import com.cyvotix.validador.data.repository.ValidatorConfigCatalog
import com.cyvotix.validador.databinding.DialogTestCardBinding
import com.cyvotix.validador.ui.screens.settings.readerUpdate.ReaderUpdateActivity
import com.cyvotix.validador.ui.widget.EvotDialogs
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.ble.BoardingBleOutcome
import com.cyvotix.validador.utils.ble.ValidatorBleProtocol
import com.cyvotix.validador.utils.setupFullscreen
import com.cyvotix.validador.utils.volume.EffectiveVolumeResolver
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch

/**
 * Configurações do Validador (equipe de suporte): só abre com o PIN de 6 dígitos
 * ([ValidatorConfigGate] contra BuildConfig.VALIDATOR_CONFIG_PIN). Oferece consultar o
 * equipamento, o volume local, o teste de mensagens e o modo update do leitor.
 */
class ValidatorConfigActivity : BaseActivity() {

    /**
     * Cast lazily, because application is only usable after the Activity is attached.
     */
    private val app by lazy { application as App }
    private lateinit var devicePrefs: DevicePreferences
    /**
     * These views are assigned in buildLayout. refreshEquipment, renderVolume and the reader
     * collector all read them, so they must run only after buildLayout has returned.
     */
    private lateinit var equipmentText: TextView
    private lateinit var volumeText: TextView
    private lateinit var volumeBar: SeekBar

    override fun onCreateBase(savedInstanceState: Bundle?) {
        setupFullscreen()
        devicePrefs = DevicePreferences.getInstance(this)
        askPin()
    }

    /** O conteúdo só é montado após o PIN correto; cancelar fecha a tela. */
    private fun askPin() {
        // This is numeric password input. The LengthFilter stops typing at 6 characters; the PIN
        // check itself happens in ValidatorConfigGate.verify.
        val input = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            filters = arrayOf(InputFilter.LengthFilter(6))
            hint = "PIN de 6 dígitos"
        }
        // Because the dialog is not cancelable, Back or a tap outside cannot dismiss it. The only
        // ways out are Entrar and Cancelar.
        val dialog = MaterialAlertDialogBuilder(this)
            .setTitle("Configurações do Validador")
            .setView(input)
            .setCancelable(false)
            .setPositiveButton("Entrar") { _, _ ->
                if (ValidatorConfigGate.verify(input.text.toString(), BuildConfig.VALIDATOR_CONFIG_PIN)) {
                    // The order matters: buildLayout assigns equipmentText before refreshEquipment
                    // writes to it, and the collector starts only once the views exist.
                    setContentView(buildLayout())
                    refreshEquipment()
                    observeReader()
                } else {
                    Toast.makeText(this, "PIN inválido", Toast.LENGTH_SHORT).show()
                    // The dialog closes after the click, so a wrong PIN opens a fresh prompt with
                    // an empty field. There is no limit on the number of attempts.
                    askPin()
                }
            }
            .setNegativeButton("Cancelar") { _, _ -> finish() }
            .create()
        // The buttons are painted before show(), on the dialog object that was just created.
        EvotDialogs.paintButtons(dialog, this, EvotDialogs.Kind.POSITIVE)
        dialog.show()
    }

    private fun buildLayout(): View {
        // Text size is in sp and the padding is in raw pixels, 16 above and 16 below.
        fun label(text: String, size: Float = 13f): TextView = TextView(this).apply {
            this.text = text
            textSize = size
            setPadding(0, 16, 0, 16)
        }
        fun button(text: String, action: () -> Unit): Button = Button(this).apply {
            this.text = text
            setOnClickListener { action() }
        }

        equipmentText = label("")
        volumeText = label("")
        volumeBar = SeekBar(this).apply {
            // max is set before the listener is attached, so the range is already in place when
            // renderVolume first sets the progress.
            max = ValidatorConfigCatalog.VOLUME_MAX
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only user drags are stored. When renderVolume sets the bar's progress in
                    // code, the callback arrives with fromUser false and nothing is written back,
                    // so showing the default never turns it into an override.
                    if (fromUser) devicePrefs.validatorVolumeOverride = progress
                    renderVolume()
                }
                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }

        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 96, 48, 48)
            addView(label("Configurações do Validador", 20f))

            addView(equipmentText)
            addView(button("Consultar equipamento") { queryEquipment() })

            addView(volumeText)
            addView(volumeBar)
            addView(button("Usar volume padrão") {
                // Writing null removes the override, after which renderVolume falls back to the
                // catalog default and marks it "(padrão)".
                devicePrefs.validatorVolumeOverride = null
                renderVolume()
            })

            addView(label("Teste de mensagens"))
            // Adds one button per entry in MESSAGE_TESTS, three in all, each passing its outcome
            // and label to testMessage.
            MESSAGE_TESTS.forEach { (outcome, name) ->
                addView(button("Testar: $name") { testMessage(outcome, name) })
            }

            addView(button("Modo update") { confirmUpdateMode() })
            addView(button("Voltar") { finish() })
        }
        // Runs once after the views exist, so the bar and the label show the stored value as soon
        // as the screen opens.
        renderVolume()
        return ScrollView(this).apply { addView(root) }
    }

    /**
     * getValue throws if VOLUME has no entry in INT_DEFAULTS, so the catalog must always define
     * it.
     */
    private fun defaultVolume(): Int = ValidatorConfigCatalog.INT_DEFAULTS.getValue(ValidatorConfigCatalog.VOLUME)

    private fun effectiveVolume(): Int =
        EffectiveVolumeResolver.resolve(defaultVolume(), devicePrefs.validatorVolumeOverride)

    private fun renderVolume() {
        val override = devicePrefs.validatorVolumeOverride
        // The label reads volumeBar.progress rather than the override. A stored value above
        // VOLUME_MAX is therefore shown as the clamped value the bar holds. For example, with no
        // override and a default of 7, the bar shows 7 and the text ends with " (padrão)".
        volumeBar.progress = override ?: defaultVolume()
        volumeText.text = "Volume do validador: ${volumeBar.progress}" +
            if (override == null) " (padrão)" else ""
    }

    private fun refreshEquipment() {
        val mac = devicePrefs.bleReaderMac
        // The text is rebuilt from DevicePreferences on each call. A missing model or firmware
        // shows as "desconhecido".
        equipmentText.text = if (mac.isNullOrBlank()) {
            "Equipamento ainda não identificado. Conecte o leitor e toque em \"Consultar equipamento\"."
        } else {
            "Equipamento: $mac (modelo ${devicePrefs.bleReaderModel ?: "desconhecido"}, " +
                "firmware ${devicePrefs.bleReaderFirmware ?: "desconhecido"})"
        }
    }

    /** A resposta ao whoami traz a identidade, que o cliente BLE grava antes de emitir. */
    private fun observeReader() {
        // lifecycleScope cancels this collector only when the Activity is destroyed, so it keeps
        // running while the screen is in the background.
        lifecycleScope.launch {
            app.bleReaderClient.messages.collect { if (it.hasIdentity) refreshEquipment() }
        }
    }

    private fun queryEquipment() {
        lifecycleScope.launch {
            // A successful send gives no direct feedback here. The reply's identity is picked up
            // by the collector in observeReader.
            app.bleSender.send(ValidatorBleProtocol.whoami())
                .onFailure { toast("Falha ao consultar: ${it.message}") }
        }
    }

    /** Envia o desfecho ao leitor e mostra no diálogo de teste o que foi enviado. */
    private fun testMessage(outcome: BoardingBleOutcome, name: String) {
        // The volume is read once before launching, so the signal sent and the confirmation text
        // shown use the same value even if the bar moves meanwhile.
        val volume = effectiveVolume()
        lifecycleScope.launch {
            val result = app.accessOutput.signalAccess(outcome, volume)
            val dialogBinding = DialogTestCardBinding.inflate(layoutInflater)
            dialogBinding.tvTestTitle.text = result.fold(
                onSuccess = { "Mensagem enviada ao equipamento" },
                onFailure = { "Falha ao enviar: ${it.message}" }
            )
            dialogBinding.tvTestValue.text = name
            // The confirmation string is built again only to be displayed, and it is trimmed for
            // the dialog.
            dialogBinding.tvTestRaw.text = ValidatorBleProtocol.confirmation(outcome, volume).trim()
            val dialog = AlertDialog.Builder(this@ValidatorConfigActivity)
                .setView(dialogBinding.root)
                .setCancelable(true)
                .create()
            // The dialog closes through its Close button or, because it is cancelable, with Back.
            dialogBinding.btnTestClose.setOnClickListener { dialog.dismiss() }
            dialog.show()
        }
    }

    /**
     * Coloca o leitor em modo update e abre a tela de envio de firmware/áudios, que
     * também segue quando o leitor já estava em modo update.
     */
    private fun confirmUpdateMode() {
        EvotDialogs.confirm(
            this, "Modo update",
            "O leitor entra em modo de atualização. Em seguida, envie o firmware ou os áudios.",
            positiveText = "Entrar em modo update", kind = EvotDialogs.Kind.DESTRUCTIVE
        ) {
            lifecycleScope.launch {
                // The failure branch only shows a toast. Control falls through to startActivity on
                // both outcomes.
                app.accessOutput.enterUpdateMode()
                    .onFailure { toast("Comando de update não passou: ${it.message}") }
                startActivity(Intent(this@ValidatorConfigActivity, ReaderUpdateActivity::class.java))
            }
        }
    }

    /**
     * Toasts here use LENGTH_LONG so that error messages from the reader stay readable.
     */
    private fun toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

    private companion object {
        /** AUTHORIZED, PENDING e DENIED cobrem as três mensagens do leitor (ok, okk, no). */
        val MESSAGE_TESTS = listOf(
            BoardingBleOutcome.AUTHORIZED to "Autorizado",
            BoardingBleOutcome.PENDING to "Pendente",
            BoardingBleOutcome.DENIED to "Não autorizado",
        )
    }
}
