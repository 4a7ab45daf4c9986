package com.cyvotix.validador.utils.boarding

import android.media.AudioManager
import android.media.ToneGenerator
import android.util.Log

/**
 * Toca o alerta sonoro operacional do embarque (lotação excedida).
 * Best-effort: segura o [ToneGenerator] vivo e protege de exceção porque o
 * gerador de tom pode estar indisponível conforme o dispositivo/estado do áudio.
 * Chame [release] ao sair da tela.
 */
internal class BoardingAlertPlayer {

    private var toneGenerator: ToneGenerator? = null

    /** Toca o tom curto de "capacidade excedida". Não lança. */
    fun playOverCapacityAlert() {
        try {
            // The generator is created on the first alert and then reused. If construction throws,
            // the field stays null and the next call tries again.
            val tone = toneGenerator
                ?: ToneGenerator(AudioManager.STREAM_NOTIFICATION, VOLUME).also {
                    toneGenerator = it
                }
            tone.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, DURATION_MS)
        } catch (e: RuntimeException) {
            // Som é operacional, não bloqueia o fluxo.
            Log.w(TAG, "Falha ao tocar alerta de capacidade excedida", e)
        }
    }

    /** Libera o gerador de tom. Seguro no teardown da tela. */
    fun release() {
        // After release, the next alert builds a new generator, so the player can still be used.
        toneGenerator?.release()
        toneGenerator = null
    }

    private companion object {
        const val TAG = "BoardingAlertPlayer"
        const val DURATION_MS = 400
        /**
         * ToneGenerator volume runs from 0 to 100, so this is the maximum.
         */
        const val VOLUME = 100
    }
}
