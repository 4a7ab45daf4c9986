package com.cyvotix.validador.utils.boarding

/// <summary>
/// Fila de status dos últimos embarques de uma viagem, em ordem de processamento,
/// mais recente no fim ("mais recente à direita").
///
/// Padrão Singleton (@Synchronized) — a fila é compartilhada enquanto a chave da viagem não muda.
/// </summary>
internal object BoardingStatusQueue {

    private var tripKey: String? = null
    private val items = mutableListOf<BoardingFeedbackSeverity>()

    /** Snapshot da fila para [key] (zera se a viagem mudou). */
    @Synchronized
    fun forTrip(key: String): List<BoardingFeedbackSeverity> {
        ensureKey(key)
        // Returns a copy, so later appends do not change what the caller holds.
        return items.toList()
    }

    /**
     * Acrescenta o status de um embarque (mais recente à direita), mantendo só os últimos
     * [maxItems]. Devolve o snapshot atualizado para exibição imediata. Se a viagem mudou,
     * zera antes (evita herdar status de outra viagem).
     */
    @Synchronized
    fun append(key: String, severity: BoardingFeedbackSeverity, maxItems: Int): List<BoardingFeedbackSeverity> {
        ensureKey(key)
        items.add(severity)
        // Drops the oldest entries from the front. With maxItems 3 and three stored, a fourth
        // append drops the first. A maxItems of zero or less leaves the list empty.
        while (items.size > maxItems) items.removeAt(0)
        return items.toList()
    }

    @Synchronized
    fun clear() {
        tripKey = null
        items.clear()
    }

    private fun ensureKey(key: String) {
        // A different key discards the previous trip's statuses.
        if (tripKey != key) {
            tripKey = key
            items.clear()
        }
    }
}
