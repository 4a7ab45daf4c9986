package com.cyvotix.validador.utils

import java.math.BigInteger

/**
 * Converte o UID de uma tag NFC no identificador do motorista:
 * número decimal com 10 dígitos, completado com zeros à esquerda.
 *
 * UIDs longos (mais de 5 bytes) usam os 4 bytes a partir do quarto byte,
 * lidos em hexadecimal; UIDs curtos são lidos com os bytes em ordem invertida.
 */
object NfcCodeConverter {

    /**
     * Returns "" for a null or empty UID. padStart only adds zeros and never shortens, so a 5-byte
     * UID can give more than 10 digits.
     */
    fun toDriverIdentifier(uid: ByteArray?): String {
        if (uid == null || uid.isEmpty()) return ""
        val hex = uid.joinToString(separator = "") { "%02X".format(it) }
        val value = if (hex.length > 10) {
            // 04 A1 B2 C3 D4 E5 F6 gives "C3D4E5F6". A 6-byte UID only yields 3 bytes here.
            BigInteger(hex.substring(6, minOf(14, hex.length)), 16)
        } else {
            // 01 02 03 04 is read as 0x04030201, which gives "0067305985". Signum 1 keeps a high
            // first byte positive.
            BigInteger(1, uid.reversedArray())
        }
        return value.toString().padStart(10, '0')
    }
}
