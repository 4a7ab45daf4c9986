package com.cyvotix.validador.utils.status

/**
 * Mensagens do Readiness Gate, separadas por severidade:
 *  - bloqueantes: impedem abrir a viagem;
 *  - avisos: a viagem pode abrir mesmo assim, e a mensagem deixa claro que a
 *    sincronização recupera depois.
 */
object ReadinessGateMessages {

    /**
     * The `when` has no else branch, so adding a ReadinessItem fails to compile until it gets a
     * label here. Both blocking and warning lists use these same labels, each prefixed with a
     * bullet.
     */
    fun labelFor(item: ReadinessItem): String = when (item) {
        ReadinessItem.BLUETOOTH -> "Bluetooth desligado"
        ReadinessItem.BLE_READER -> "Leitor não conectado"
        ReadinessItem.GPS -> "Localização (GPS) desligada"
        ReadinessItem.NETWORK -> "Sem conexão de dados"
    }

    /** Lista de itens impeditivos formatada, ou null se não há bloqueio. */
    fun blockMessage(blocking: List<ReadinessItem>): String? =
        if (blocking.isEmpty()) null
        else "Para abrir a viagem, resolva:\n" +
                blocking.joinToString("\n") { "• ${labelFor(it)}" }

    /** Lista de itens não bloqueantes formatada, ou null se não há. */
    fun warningMessage(warnings: List<ReadinessItem>): String? =
        if (warnings.isEmpty()) null
        else "A viagem pode abrir mesmo assim; a sincronização recupera depois:\n" +
                warnings.joinToString("\n") { "• ${labelFor(it)}" }
}
