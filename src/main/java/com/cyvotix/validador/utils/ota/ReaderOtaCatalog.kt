package com.cyvotix.validador.utils.ota

// Catálogo da OTA Wi-Fi SoftAP dos leitores: caminhos HTTP multipart/form-data, timeouts e
// derivação do SSID efêmero a partir do MAC anunciado no BLE.
object ReaderOtaCatalog {

    /** Corpo retornado pelo leitor quando o firmware foi aceito. */
    const val UPDATE_OK = "SUCESSO"

    const val BASE_URL = "http://192.168.4.1"
    const val PATH_UPDATE = "/update"
    const val PATH_UPLOAD = "/upload"
    const val PATH_PLAY = "/play"
    const val PATH_LIST = "/list"
    const val PATH_INFO = "/info"

    const val FIELD_FIRMWARE = "update"
    const val FIELD_AUDIO = "file"

    const val AP_PASSWORD = "YOUR_AP_PASSWORD"
    const val LEGACY_SSID_PREFIX = "EVOT_BLE_"
    const val CONNECT_TIMEOUT_SECONDS = 15L
    const val IO_TIMEOUT_SECONDS = 150L
    const val REBOOT_WAIT_MS = 8000L

    /** Catálogo fixo de áudio que o app provisiona por HTTP. */
    val AUDIO_CATALOG = listOf("bip.wav", "ok.wav", "okk.wav", "no.wav", "cd.wav", "err.wav", "up.wav", "end.wav")

    /** Prazo para encontrar o AP na rede. */
    const val SOFT_AP_TIMEOUT_MS = 45_000L

    /**
     * Marca de corte do formato de SSID: a partir dela o AP anuncia `<modelo>_<MAC-SPLIT>`;
     * antes, o legado fixo `EVOT_BLE_<MAC>`.
     */
    const val SSID_WITH_MODEL_SINCE = "2.3.0"

    /**
     * Deriva o SSID do AP efêmero a partir do MAC anunciado (PURO): fw<2.3.0 (ou nulo) ⇒ "EVOT_BLE_" + MAC;
     * fw≥2.3.0 com modelo não vazio ⇒ "<modelo>_<MAC-SPLIT>".
     *
     * mac aceito em caixa alta/baixa/misturada; com ou sem "-"
     * ⇒ MAC-SPLIT = os 12 hex em 6-6 (ex.: 0A0B0C-DD0102).
     * firmware nulo/ilegível ⇒ legado (conservador).
     * model nulo/vazio ⇒ legado.
     */
    fun ssidFor(mac: String, model: String? = null, firmware: String? = null): String {
        // Upper-cased on both paths, so the legacy SSID keeps the MAC's separators but not its
        // case.
        val upperMac = mac.trim().uppercase()
        // A blank model falls back to legacy even on new firmware.
        if (model.isNullOrBlank() || !supportsModelInSsid(firmware)) {
            return LEGACY_SSID_PREFIX + upperMac
        }
        return "${model.trim()}_${splitMac(upperMac)}"
    }

    /** Só os dígitos hex do MAC, em caixa alta, em 6-6. Inválido ⇒ entrada intacta. */
    fun splitMac(mac: String): String {
        val upper = mac.filter { it.isDigit() || it in 'A'..'F' || it in 'a'..'f' }.uppercase()
        // Anything other than 12 hex digits returns the input untouched; "0a:0b:0c:dd:01:02"
        // becomes "0A0B0C-DD0102".
        if (upper.length != 12) return mac
        return "${upper.take(6)}-${upper.drop(6)}"
    }

    /** ≥ 2.3.0 pela ordem de componentes, tolerando blocos com sufixo não-numérico ("2.3.0-rc1" ⇒ 0);
     * ilegível (nulo/vazio/sem blocos) ⇒ false (conservador ⇒ legado). PURO, testável. */
    fun supportsModelInSsid(firmware: String?): Boolean {
        if (firmware == null) return false
        val current = firmware.trim().split(".")
        val minimum = SSID_WITH_MODEL_SINCE.split(".")
        for ((i, minPart) in minimum.withIndex()) {
            // Fewer blocks than the cutoff, as in "2.3", is treated as unreadable and falls back
            // to legacy.
            val raw = current.getOrNull(i) ?: return false
            // Only leading digits count, so "0-rc1" reads as 0 and "2.3.0-rc1" passes, while "v2"
            // reads as null and gives false.
            val numeric = raw.takeWhile { it.isDigit() }.toIntOrNull()
            if (numeric == null) return false
            val floor = minPart.toInt()
            // The first differing block decides: "2.10.0" gives 10 > 3, so true; "2.2.9" gives 2 <
            // 3, so false.
            if (numeric != floor) return numeric > floor
        }
        // All blocks equal means exactly the cutoff, which counts as supported.
        return true
    }
}
