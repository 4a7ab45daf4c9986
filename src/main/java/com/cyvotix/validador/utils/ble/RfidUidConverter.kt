package com.cyvotix.validador.utils.ble

import java.math.BigInteger

/**
 * Converte o UID lido pelo leitor RFID (hex) em identificadores decimais,
 * buscando o que casar com o cadastro do passageiro:
 *  - longo (mais de 10 hex): bytes do meio [6..14) em decimal com padding 10,
 *    depois hex BE e hex LE em decimal;
 *  - curto: hex LE em decimal com padding 10, depois hex BE em decimal.
 * UIDs sem letra são usados como estão.
 */
object RfidUidConverter {

    /** Acima deste tamanho (em dígitos hex) o UID é tratado como longo. */
    private const val LONG_UID_HEX_THRESHOLD = 10

    /** Identificador preferido: o primeiro candidato, ou o próprio UID sem espaços. */
    fun toNfcIdentifier(uid: String): String = candidateIdentifiers(uid).firstOrNull() ?: uid.trim()

    /**
     * Todos os identificadores equivalentes por ordem de preferência, sem
     * duplicatas. Um UID sem letras é devolvido sozinho, sem conversão.
     */
    fun candidateIdentifiers(uid: String): List<String> {
        val hex = uid.trim()
        if (hex.isEmpty()) return emptyList()
        // A digits-only UID is taken as already decimal and is not converted, even if it was hex.
        if (hex.none { it.isLetter() }) return listOf(hex)
        // buildSet keeps preference order and drops equal values. A character outside 0-9/A-F
        // makes BigInteger throw NumberFormatException.
        return buildSet {
            when {
                hex.length > LONG_UID_HEX_THRESHOLD -> {
                    // For 16 hex digits this takes characters 6 to 13. With 11–13 digits it takes
                    // fewer, up to the end.
                    val mid = hex.substring(6, minOf(14, hex.length))
                    // padStart only adds leading zeros. Longer values stay unchanged.
                    add(BigInteger(mid, 16).toString().padStart(10, '0'))
                    add(bigEndian(hex))
                    add(littleEndianPadded(hex))
                }
                else -> {
                    add(littleEndianPadded(hex))
                    add(bigEndian(hex))
                }
            }
        }.toList()
    }

    private fun bigEndian(hex: String): String = BigInteger(hex, 16).toString()

    /**
     * Example: 0A0B becomes 0B0A, which is 2826, giving "0000002826".
     */
    private fun littleEndianPadded(hex: String): String {
        // inverte os bytes: E0 04 01 80 → 80 01 04 E0
        val reversed = hex.chunked(2).reversed().joinToString("")
        return BigInteger(reversed, 16).toString().padStart(10, '0')
    }
}
