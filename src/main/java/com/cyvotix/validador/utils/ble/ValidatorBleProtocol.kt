package com.cyvotix.validador.utils.ble

/**
 * Protocolo BLE canônico com o firmware do validador.
 *
 * Confirmação: `{"acesso":"<outcome>","v":<n>}\r\n`
 *
 * `v` (volume 0–10) ajusta o volume do buzzer por confirmação.
 *
 * Observação ACK:
 *   - Firmware com major >= 2: usa APENAS ack canônico cmd=ack.
 *   - Firmware com major <= 1: ack legado (plano).
 *   - Firmware desconhecido: envia canônico + fallback legado.
 */
object ValidatorBleProtocol {

    private const val TERMINATOR = "\r\n"

    fun confirmation(outcome: BoardingBleOutcome, volume: Int): String {
        // Volume is clamped to 0..10, so 15 is sent as 10 and -3 as 0.
        val v = volume.coerceIn(0, 10)
        return """{"acesso":"${outcome.wireValue}","v":$v}$TERMINATOR"""
    }

    fun ack(seq: Long): String = "{\"cmd\":\"ack\",\"seq\":$seq}$TERMINATOR"

    fun legacyAck(seq: Long): String = "{\"ack\":$seq}$TERMINATOR"

    /**
     * Política de envio do ACK com compatibilidade controlada por versão:
     * -`firmware>=2`: ack canônico
     * -`firmware<=1.x`: ack legado
     * -`firmware desconhecido`: canônico + fallback legado
     */
    fun ackFrames(seq: Long, firmware: String?): List<String> {
        return when (firmwareMajor(firmware)) {
            // An unknown or unparseable version gets both frames, canonical first, then legacy.
            null -> listOf(ack(seq), legacyAck(seq))
            in 0..1 -> listOf(legacyAck(seq))
            else -> listOf(ack(seq))
        }
    }

    /**
     * Takes the leading digits before the first dot: "2.4.1" gives 2, " 1b.3" gives 1, "v2" gives
     * null, and null or blank gives null.
     */
    internal fun firmwareMajor(firmware: String?): Int? {
        val raw = firmware?.trim() ?: return null
        val majorToken = raw.substringBefore('.')
        val digits = majorToken.takeWhile { it.isDigit() }
        if (digits.isEmpty()) return null
        // A digit run too long for Int, such as "99999999999", gives null, so it is treated as
        // unknown firmware.
        return digits.toIntOrNull()
    }

    /** Frame de âncora de tempo do protocolo canônico. */
    fun timeAnchor(epochSeconds: Long): String =
        "{\"cmd\":\"time\",\"epoch\":$epochSeconds}$TERMINATOR"

    /** Frame que coloca o validador em modo update. */
    fun updateMode(): String = """{"acesso":"update"}$TERMINATOR"""

    /** Comando de identificação do firmware. */
    fun whoami(): String = """{"cmd":"whoami"}$TERMINATOR"""
}
