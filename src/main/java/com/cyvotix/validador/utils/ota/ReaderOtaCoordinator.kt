/*
 * Runs a reader update end to end, either one firmware image or a batch of audio files. Both
 * public methods hand runOta a block of HTTP uploads. runOta pauses sync, sends the BLE
 * update-mode command, joins the reader's network on the IO dispatcher and runs the block with an
 * HTTP client. Once sync is paused, the connector is released and sync resumed on every exit.
 * Errors come back as Result.failure, while cancellation propagates.
 */
package com.cyvotix.validador.utils.ota

import android.util.Log
import com.cyvotix.validador.utils.ble.ValidatorBleProtocol
import com.cyvotix.validador.utils.ble.ValidatorBleSender
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Orquestra a atualização de firmware/áudios do leitor de ponta a ponta. */
class ReaderOtaCoordinator(
    private val bleSender: ValidatorBleSender,
    val connector: ReaderSoftApConnector,
    private val pauseSync: () -> Unit,
    private val resumeSync: () -> Unit,
    private val baseUrl: String = ReaderOtaCatalog.BASE_URL
) {

    data class AudioFile(val name: String, val bytes: ByteArray)

    /**
     * Reported in order: EnteringUpdateMode, WaitingNetwork, the block's own Sending or Rebooting
     * steps, then Finishing only on success.
     */
    sealed interface Progress {
        data object EnteringUpdateMode : Progress
        data object WaitingNetwork : Progress
        data class Sending(val fileName: String, val index: Int, val total: Int) : Progress
        data object Rebooting : Progress
        data object Finishing : Progress
    }

    suspend fun updateFirmware(
        mac: String,
        binary: ByteArray,
        fileName: String,
        onProgress: (Progress) -> Unit,
        model: String? = null,
        firmware: String? = null
    ): Result<Unit> = runOta(mac, model, firmware, onProgress) { client ->
        onProgress(Progress.Sending(fileName, 1, 1))
        // getOrThrow turns a failed upload into an exception caught by runOta, so Rebooting and
        // the wait are skipped.
        client.uploadFirmware(binary, fileName).getOrThrow()
        onProgress(Progress.Rebooting)
        // Espera fixa enquanto o leitor reinicia após a gravação.
        delay(ReaderOtaCatalog.REBOOT_WAIT_MS)
    }

    suspend fun uploadAudios(
        mac: String,
        files: List<AudioFile>,
        onProgress: (Progress) -> Unit,
        model: String? = null,
        firmware: String? = null
    ): Result<Unit> {
        // Every file is checked before any BLE or network step, so one invalid WAV rejects the
        // whole batch without pausing sync.
        files.forEach { audio ->
            val check = WavFormatValidator.validate(audio.bytes)
            if (check is WavFormatValidator.Result.Invalid) {
                return Result.failure(
                    IllegalArgumentException("${audio.name}: ${check.reason}")
                )
            }
        }
        return runOta(mac, model, firmware, onProgress) { client ->
            files.forEachIndexed { i, audio ->
                onProgress(Progress.Sending(audio.name, i + 1, files.size))
                // The first failed upload throws and stops the loop, so later files are not sent.
                client.uploadAudio(audio.bytes, audio.name).getOrThrow()
            }
        }
    }

    private suspend fun runOta(
        mac: String,
        model: String?,
        firmware: String?,
        onProgress: (Progress) -> Unit,
        block: suspend (ReaderOtaHttpClient) -> Unit
    ): Result<Unit> {
        // Returning here happens before pauseSync, so the finally block never runs for a blank
        // identifier.
        if (mac.isBlank()) {
            return Result.failure(
                IllegalStateException(
                    "Identificador do equipamento desconhecido. Conecte o leitor " +
                        "e consulte-o na tela de Configurações antes de atualizar."
                )
            )
        }
        pauseSync()
        return try {
            onProgress(Progress.EnteringUpdateMode)
            // A BLE failure is only logged and the flow continues to the network step.
            bleSender.send(ValidatorBleProtocol.updateMode())
                .onFailure { Log.i(TAG, "Comando BLE de update não passou (equipamento já em modo update?)", it) }

            onProgress(Progress.WaitingNetwork)
            withContext(Dispatchers.IO) {
                val session = connector.connect(mac, model, firmware).getOrThrow()
                block(ReaderOtaHttpClient(session.client, baseUrl))
            }
            onProgress(Progress.Finishing)
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e // a cancelled caller stops here; not a failure
        } catch (e: Exception) {
            Log.w(TAG, "OTA do leitor falhou", e)
            Result.failure(e)
        } finally {
            // Runs on success, failure and cancellation alike.
            connector.release()
            resumeSync()
        }
    }

    private companion object { const val TAG = "ReaderOta" }
}
