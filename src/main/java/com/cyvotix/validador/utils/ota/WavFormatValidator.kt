package com.cyvotix.validador.utils.ota

import kotlin.text.Charsets

/**
 * Valida se um arquivo WAV tem o formato que o leitor toca: **PCM mono de 8 bits a
 * 44100 Hz**.
 */
object WavFormatValidator {

    /** Resultado da validação: [Valid] ou [Invalid] com o motivo legível. */
    sealed interface Result {
        data object Valid : Result
        data class Invalid(val reason: String) : Result
    }

    const val REQUIRED_CHANNELS = 1
    const val REQUIRED_SAMPLE_RATE = 44_100
    const val REQUIRED_BITS_PER_SAMPLE = 8

    private const val PCM_FORMAT = 1
    /**
     * 12 bytes of RIFF header, an 8-byte chunk header and 16 bytes of fmt data make the smallest
     * file that holds every field read below.
     */
    private const val MIN_HEADER_SIZE = 36 // RIFF(12) + fmt chunk(24)

    fun validate(bytes: ByteArray): Result {
        if (bytes.size < MIN_HEADER_SIZE) {
            return Result.Invalid("arquivo muito curto para ser um WAV")
        }
        if (ascii(bytes, 0, 4) != "RIFF" || ascii(bytes, 8, 4) != "WAVE") {
            return Result.Invalid("não é um arquivo WAV (cabeçalho RIFF/WAVE ausente)")
        }
        val fmtData = findFmtChunk(bytes)
            ?: return Result.Invalid("WAV sem bloco de formato (`fmt `)")

        // In the fmt data, format is at 0, channels at 2, sample rate at 4 and bits per sample at
        // 14. When fmt directly follows the RIFF header, its data starts at 20 and the bits field
        // sits at 34.
        val format = readShort(bytes, fmtData)
        val channels = readShort(bytes, fmtData + 2)
        val sampleRate = readInt(bytes, fmtData + 4)
        val bits = readShort(bytes, fmtData + 14)

        // Every mismatch is collected, so one message lists them all.
        val problems = buildList {
            if (format != PCM_FORMAT) add("não é PCM")
            if (channels != REQUIRED_CHANNELS) add("tem $channels canais (precisa ser mono)")
            if (sampleRate != REQUIRED_SAMPLE_RATE) {
                add("está em $sampleRate Hz (precisa ser $REQUIRED_SAMPLE_RATE)")
            }
            if (bits != REQUIRED_BITS_PER_SAMPLE) {
                add("tem $bits bits (precisa ser $REQUIRED_BITS_PER_SAMPLE)")
            }
        }
        return if (problems.isEmpty()) {
            Result.Valid
        } else {
            Result.Invalid("o leitor só toca PCM mono 8-bit 44100 Hz — este arquivo ${problems.joinToString(", ")}")
        }
    }

    /** Percorre os chunks RIFF até achar o `fmt ` — o layout pode variar. */
    private fun findFmtChunk(bytes: ByteArray): Int? {
        var offset = 12 // logo após "RIFF<tamanho>WAVE"
        while (offset + 8 <= bytes.size) {
            val chunkId = ascii(bytes, offset, 4)
            val chunkSize = readInt(bytes, offset + 4)
            if (chunkId == "fmt ") {
                // Returns the offset of the fmt data, not of its header, and only when all 16 data
                // bytes are present, so the read at fmtData + 14 stays in bounds.
                return if (offset + 8 + 16 <= bytes.size) offset + 8 else null
            }
            // A size above Int.MAX_VALUE reads as negative and also stops the scan here, as does one
            // larger than the file (the offset would overflow).
            if (chunkSize <= 0 || chunkSize > bytes.size) return null // chunk corrompido; evita loop infinito
            // For example, a 5-byte chunk at offset 36 moves the scan to 36 + 8 + 5 + 1 = 50.
            offset += 8 + chunkSize + (chunkSize % 2) // chunks têm padding para par
        }
        return null
    }

    private fun ascii(bytes: ByteArray, offset: Int, length: Int): String =
        String(bytes, offset, length, Charsets.US_ASCII)

    // Little-endian, como em todo o formato RIFF/WAV.
    private fun readShort(bytes: ByteArray, offset: Int): Int =
        (bytes[offset].toInt() and 0xFF) or ((bytes[offset + 1].toInt() and 0xFF) shl 8)

    private fun readInt(bytes: ByteArray, offset: Int): Int =
        (bytes[offset].toInt() and 0xFF) or
            ((bytes[offset + 1].toInt() and 0xFF) shl 8) or
            ((bytes[offset + 2].toInt() and 0xFF) shl 16) or
            ((bytes[offset + 3].toInt() and 0xFF) shl 24)
}
