package com.cyvotix.validador.utils.sound

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.util.Log
import kotlinx.coroutines.delay

/**
 * Alerta sonoro de embarque bloqueado, tocado pelo celular com o ToneGenerator
 * no stream de ALARME.
 *
 * ENTRADA: volume de 0 a 10.
 * 0 desativa o alerta; ao final o volume original do stream e restaurado.
 */
object BlockedBoardingSound {

    private const val STREAM = AudioManager.STREAM_ALARM
    private const val BEEP_COUNT = 4
    private const val BEEP_MS = 180           // duracao de cada bip, em ms
    private const val GAP_MS = 80L

    suspend fun playDoubleBeep(context: Context, volume0to10: Int) {
        if (volume0to10 <= 0) return
        val am = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            ?: return
        val maxSteps = am.getStreamMaxVolume(STREAM)
        // Rounds up, so any volume from 1 maps to at least one step. For example, volume 3 with 7
        // max steps gives (21 + 9) / 10 = 3.
        val desiredSteps = (volume0to10.coerceIn(1, 10) * maxSteps + 9) / 10
        val targetStreamVolume = desiredSteps.coerceIn(1, maxSteps)
        var baseVolume: Int? = null
        var tone: ToneGenerator? = null
        try {
            // Read before changing, so that finally can restore it. If this read throws, it stays
            // null and nothing is restored.
            baseVolume = am.getStreamVolume(STREAM)
            try { am.setStreamVolume(STREAM, targetStreamVolume, 0) } catch (_: Throwable) { /* segue com o volume atual */ }
            val generator = ToneGenerator(STREAM, ToneGenerator.MAX_VOLUME)
            tone = generator
            // Os tres primeiros bips tem a mesma pausa; o ultimo, uma pausa maior.
            repeat(BEEP_COUNT) { index ->
                generator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS)
                val base = BEEP_MS + GAP_MS
                // The pause includes the beep's own 180 ms so tones don't overlap: 260 ms after
                // each of the first three, 330 ms after the last.
                val pause = if (index < 3) base else base + 70L
                delay(pause)
            }
        } catch (t: Exception) {
            Log.w("BlockedBoardingSound", "Falha ao tocar alerta de bloqueio no celular", t)
        } finally {
            // Runs whether playback finished, failed or was cancelled during delay.
            tone?.release()
            baseVolume?.let {
                try { am.setStreamVolume(STREAM, it, 0) } catch (_: Throwable) { }
            }
        }
    }
}
