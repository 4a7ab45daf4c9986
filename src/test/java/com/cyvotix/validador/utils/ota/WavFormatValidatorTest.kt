/*
 * Builds WAV byte arrays field by field and checks the validator's verdict on each one. It accepts
 * PCM mono 8-bit 44100 Hz even when another chunk comes before `fmt `. It names every mismatch in
 * one reason and tells apart short input, a missing RIFF/WAVE header and a missing format chunk.
 */
package com.cyvotix.validador.utils.ota

import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Test

class WavFormatValidatorTest {
    /** RIFF/WAVE with [extra] chunks before `fmt `, then one data byte. */
    private fun wav(format: Int = 1, channels: Int = 1, rate: Int = 44_100, bits: Int = 8, extra: ByteArray = ByteArray(0)): ByteArray =
        ByteBuffer.allocate(45 + extra.size).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(37 + extra.size).put("WAVE".toByteArray()).put(extra)
            .put("fmt ".toByteArray()).putInt(16).putShort(format.toShort()).putShort(channels.toShort())
            .putInt(rate).putInt(rate * channels * bits / 8).putShort((channels * bits / 8).toShort()).putShort(bits.toShort())
            .put("data".toByteArray()).putInt(1).put(0x80.toByte()).array()

    /**
     * Casts to `Invalid`, so a file that unexpectedly validates fails the test with a cast error.
     */
    private fun reason(bytes: ByteArray) = (WavFormatValidator.validate(bytes) as WavFormatValidator.Result.Invalid).reason

    @Test
    fun acceptsPcmMono8Bit44100WhereverFmtSits() {
        assertEquals(WavFormatValidator.Result.Valid, WavFormatValidator.validate(wav()))
        // A LIST chunk of 14 bytes: an 8-byte header declaring 5 bytes, then 6 bytes. The extra
        // byte is the RIFF pad that keeps chunks at even offsets, so the validator has to skip 6
        // bytes to land on `fmt `.
        val list = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN).put("LIST".toByteArray()).putInt(5).put(ByteArray(6)).array()
        assertEquals(WavFormatValidator.Result.Valid, WavFormatValidator.validate(wav(extra = list)))
    }

    @Test
    fun namesEveryMismatch() {
        // Format 3, 2 channels, 22050 Hz and 16 bits each produce a clause, in the order format,
        // channels, rate, bits, all after one shared prefix.
        assertEquals("o leitor só toca PCM mono 8-bit 44100 Hz — este arquivo não é PCM, tem 2 canais (precisa ser mono), " +
            "está em 22050 Hz (precisa ser 44100), tem 16 bits (precisa ser 8)", reason(wav(3, 2, 22_050, 16)))
    }

    @Test
    fun refusesWhatIsNotAWav() {
        // Ten bytes fail the length check before any header is read.
        assertEquals("arquivo muito curto para ser um WAV", reason(ByteArray(10)))
        assertEquals("não é um arquivo WAV (cabeçalho RIFF/WAVE ausente)", reason(wav().also { it[0] = 'X'.code.toByte() }))
        // A zero-length chunk in place of `fmt ` leaves the walker with no format chunk, and that
        // is reported rather than treated as a bad WAV header.
        val zeroChunk = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).put("JUNK".toByteArray()).putInt(0).array()
        assertEquals("WAV sem bloco de formato (`fmt `)", reason(wav(extra = zeroChunk)))
    }
}
