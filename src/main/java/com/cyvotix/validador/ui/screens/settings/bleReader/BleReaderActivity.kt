/*
 * Runs a settings screen for a Bluetooth card reader. Button taps pass through permission and
 * Bluetooth checks before reaching the shared client's connect, disconnect or forget calls. Two
 * coroutines on the lifecycle scope collect the client's flows and redraw the status row, the
 * last-read line and an optional test dialog. The test dialog's views are kept in fields set by
 * showTestCardDialog, so updateTestCardDialog writes to them only while that dialog is showing. A
 * connect tap that lacks permissions resumes in onRequestPermissionsResult, which calls
 * startConnection only when every requested permission was granted.
 */
package com.cyvotix.validador.ui.screens.settings.bleReader

import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.cyvotix.validador.App
import com.cyvotix.validador.BaseActivity
import com.cyvotix.validador.R
import com.cyvotix.validador.databinding.ActivityBleReaderBinding
import com.cyvotix.validador.utils.ble.BleConnectProgress
import com.cyvotix.validador.utils.ble.EvotBleMessage
import com.cyvotix.validador.utils.ble.EvotBleReaderClient
import com.cyvotix.validador.utils.ble.RfidUidConverter
import com.cyvotix.validador.utils.setupFullscreen
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Tela de configuração do leitor Bluetooth EVOT.
 *
 * Mostra o estado do vínculo (desconectado / conectando / conectado),
 * conecta e desconecta o leitor e permite esquecer o leitor pareado
 * (sem leitor pareado, a próxima conexão faz um scan).
 */
class BleReaderActivity : BaseActivity() {

    /**
     * Assigned in onCreateBase before observeClient starts the collectors, so every render call
     * that touches it runs after inflation.
     */
    private lateinit var binding: ActivityBleReaderBinding

    /** Cliente do leitor fornecido pelo [App]. */
    private val client by lazy { (application as App).bleReaderClient }

    /** Diálogo de "Teste de cartão": aberto pelo botão e fechado só pelo
     * usuário (botão/back), permanecendo aberto enquanto vários cartões
     * são lidos em sequência. */
    private var testCardDialog: AlertDialog? = null
    /**
     * These views belong to the most recently inflated dialog; each showTestCardDialog call
     * replaces them, and dismissing the dialog does not clear them.
     */
    private var testCardTitleView: TextView? = null
    private var testCardValueView: TextView? = null
    private var testCardRawView: TextView? = null

    override fun onCreateBase(savedInstanceState: Bundle?) {
        setupFullscreen()
        binding = ActivityBleReaderBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnConnect.setOnClickListener { onConnectClicked() }
        binding.btnTestCard.setOnClickListener {
            // The test dialog opens only while the client is connected; in any other state a toast
            // asks the user to connect first.
            if (client.state.value == EvotBleReaderClient.ConnectionState.CONNECTED) {
                showTestCardDialog()
            } else {
                Toast.makeText(this, "Conecte o leitor primeiro", Toast.LENGTH_SHORT).show()
            }
        }
        binding.btnForget.setOnClickListener {
            client.forget()
            Toast.makeText(
                this,
                "Leitor esquecido — o próximo conectar fará um novo scan",
                Toast.LENGTH_SHORT
            ).show()
            // Redrawn right after forget so the paired-reader line reflects the client's state
            // once the stored reader is dropped.
            renderPairedInfo()
        }
        binding.btnBack.setOnClickListener { finish() }

        // Connection state reaches the screen only through these flows, while the paired-reader
        // line is refreshed only by explicit renderPairedInfo calls.
        observeClient()
        renderPairedInfo()
    }

    /**
     * Observa o estado + progresso da conexão pra atualizar a UI em tempo real
     * (scan → conectando → conectado) e desenha o último cartão lido
     * ([EvotBleMessage.isAccessRequest]) direto em um texto visível na tela.
     */
    private fun observeClient() {
        lifecycleScope.launch {
            // combine emits whenever either flow emits, pairing the latest state with the latest
            // progress, so a progress change alone also triggers a redraw.
            combine(client.state, client.connectProgress, ::Pair).collect { (state, progress) ->
                renderState(state, progress)
            }
        }
        lifecycleScope.launch {
            client.messages.collect { message ->
                if (message.isAccessRequest) {
                    val rawUid = message.uid!!
                    // Each access request updates the on-screen line and also the test dialog, but
                    // the dialog changes only if it is currently open.
                    renderLastRead(rawUid)
                    updateTestCardDialog(rawUid)
                }
            }
        }
    }

    /**
     * Converte o uid no formato que o leitor devolve pra decimal; se a
     * conversão falhar, exibe só o uid bruto mesmo.
     */
    private fun toDecimal(rawUid: String): String =
        try {
            // Any exception from the converter falls back to the raw uid, so a uid the converter
            // rejects is still displayed.
            RfidUidConverter.toNfcIdentifier(rawUid)
        } catch (e: Exception) {
            rawUid
        }

    private fun renderLastRead(rawUid: String) {
        binding.tvLastRead.visibility = View.VISIBLE
        binding.tvLastRead.text =
            "Último cartão lido: ${toDecimal(rawUid)} (uid bruto: $rawUid)"
    }

    /**
     * Abre o dialog de teste (fechando um anterior, se houver) — fica vivo,
     * sem auto-dismiss. Fechamento só por botão ou back
     * (`setCancelable(true)`). Cada cartão lido atualiza o dialog via
     * [updateTestCardDialog].
     */
    private fun showTestCardDialog() {
        // Dismissing the previous dialog stops a second tap from stacking two dialogs; the fields
        // below then point at the new dialog's views.
        testCardDialog?.dismiss()
        val dialogView = layoutInflater.inflate(R.layout.dialog_test_card, null)
        testCardTitleView = dialogView.findViewById(R.id.tvTestTitle)
        testCardValueView = dialogView.findViewById(R.id.tvTestValue)
        testCardRawView = dialogView.findViewById(R.id.tvTestRaw)

        testCardDialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .setCancelable(true)
            .create()

        // The close button dismisses the dialog, and setCancelable(true) also lets back close it.
        dialogView.findViewById<View>(R.id.btnTestClose).setOnClickListener {
            testCardDialog?.dismiss()
        }

        testCardDialog?.show()
    }

    /** Só atualiza o texto do dialog já aberto com o cartão lido. */
    private fun updateTestCardDialog(rawUid: String) {
        // The check isShowing != true covers both a null dialog and a dismissed one, so reads
        // arriving with no dialog open change only the main screen line.
        if (testCardDialog?.isShowing != true) return
        testCardTitleView?.text = "Cartão lido — aproxime outro para testar de novo"
        testCardValueView?.text = toDecimal(rawUid)
        testCardRawView?.visibility = View.VISIBLE
        testCardRawView?.text = "uid bruto: $rawUid"
    }

    override fun onDestroy() {
        // Dismissed before the activity is destroyed so the dialog does not outlive its window.
        testCardDialog?.dismiss()
        super.onDestroy()
    }

    private fun renderState(
        state: EvotBleReaderClient.ConnectionState,
        progress: BleConnectProgress?
    ) {
        // The note appears only on retries. For example, attempt 2 of 3 gives " (tentativa 2 de
        // 3)", while attempt 1 or a null progress gives an empty string.
        val attemptNote = if (progress != null && progress.attempt > 1) {
            " (tentativa ${progress.attempt} de ${progress.of})"
        } else {
            ""
        }

        // Branch order matters. CONNECTED and SCANNING win first, and any other state with
        // non-null progress renders as connecting. For example, DISCONNECTED with progress attempt
        // 2 of 3 shows "Conectando... (tentativa 2 de 3)" in gray, with the spinner visible.
        val (label, colorRes, busy) = when {
            state == EvotBleReaderClient.ConnectionState.CONNECTED ->
                Triple("Conectado", R.color.secondary, false)
            state == EvotBleReaderClient.ConnectionState.SCANNING ->
                Triple("Procurando leitor...$attemptNote", R.color.gray, true)
            state == EvotBleReaderClient.ConnectionState.CONNECTING || progress != null ->
                Triple("Conectando...$attemptNote", R.color.gray, true)
            else -> Triple("Desconectado", R.color.danger_primary, false)
        }

        binding.tvStatus.text = label
        binding.statusDot.setBackgroundColor(ContextCompat.getColor(this, colorRes))
        binding.progressStatus.visibility = if (busy) View.VISIBLE else View.GONE
        // Disabling the button while busy prevents a second connect call during a scan or
        // connection attempt.
        binding.btnConnect.isEnabled = !busy
        binding.btnConnect.text = if (state == EvotBleReaderClient.ConnectionState.CONNECTED) {
            "Desconectar"
        } else {
            "Conectar ao leitor"
        }
    }

    private fun renderPairedInfo() {
        val paired = client.pairedReaderAddress()
        binding.tvPairedInfo.text = if (paired != null) {
            "Leitor pareado: $paired"
        } else {
            "Nenhum leitor pareado ainda — conectar fará um scan"
        }
    }

    private fun onConnectClicked() {
        // The same button toggles; when connected it disconnects, and the state flow then redraws
        // the label back to "Conectar ao leitor".
        if (client.state.value == EvotBleReaderClient.ConnectionState.CONNECTED) {
            client.disconnect()
            return
        }

        // Without permissions, the request is made and the flow continues in
        // onRequestPermissionsResult instead of here.
        if (!EvotBleReaderClient.hasPermissions(this)) {
            ActivityCompat.requestPermissions(
                this,
                EvotBleReaderClient.requiredPermissions(),
                BLE_PERMISSION_REQUEST_CODE
            )
            return
        }

        startConnection()
    }

    private fun startConnection() {
        // With Bluetooth off, the method returns before launching any coroutine.
        if (!client.isBluetoothEnabled) {
            Toast.makeText(
                this,
                "Ative o Bluetooth do aparelho para conectar ao leitor",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        lifecycleScope.launch {
            // connect suspends until it returns a Result. On success the paired-reader line is
            // refreshed; on failure the error's message is shown, or a generic text when the
            // message is null.
            val result = client.connect()
            result.onSuccess {
                Toast.makeText(
                    this@BleReaderActivity,
                    "Leitor conectado!",
                    Toast.LENGTH_SHORT
                ).show()
                renderPairedInfo()
            }.onFailure { error ->
                Toast.makeText(
                    this@BleReaderActivity,
                    error.message ?: "Falha ao conectar",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == BLE_PERMISSION_REQUEST_CODE) {
            // An empty grantResults array counts as denied, and any single denied permission also
            // blocks the connection.
            val granted = grantResults.isNotEmpty() &&
                grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if (granted) {
                startConnection()
            } else {
                Toast.makeText(
                    this,
                    "Sem permissão Bluetooth não é possível usar o leitor",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    companion object {
        /**
         * onRequestPermissionsResult matches this code to tell this request apart from other
         * permission requests reaching the activity.
         */
        private const val BLE_PERMISSION_REQUEST_CODE = 1002
    }
}
