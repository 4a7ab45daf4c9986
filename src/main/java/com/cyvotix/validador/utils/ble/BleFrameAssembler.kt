package com.cyvotix.validador.utils.ble

/**
 * Junta fragmentos de notificação BLE em linhas completas (frame EVOT).
 * Cada frame termina com `\r\n`. Função PURA (sem Android) — testável em JVM.
 */
class BleFrameAssembler {

    private val buffer = StringBuilder()

    /** Anexa [chunk] e devolve a lista de frames completos (sem o `\r\n`). */
    fun append(chunk: String): List<String> {
        buffer.append(chunk)
        val frames = mutableListOf<String>()
        var idx = buffer.indexOf("\r\n")
        while (idx != -1) {
            // Trim drops stray spaces or a lone \r or \n around the frame.
            val frame = buffer.substring(0, idx).trim()
            // Removes the frame and its two-character terminator. Any partial tail stays buffered
            // for the next chunk.
            buffer.delete(0, idx + 2)
            if (frame.isNotEmpty()) frames.add(frame)
            idx = buffer.indexOf("\r\n")
        }
        return frames
    }

    /**
     * Throws away an unfinished tail so it cannot prefix a later frame.
     */
    fun reset() {
        buffer.setLength(0)
    }
}
