package com.cyvotix.validador.data.model.sync

/**
 * Resposta de sincronização: [items] recebidos, mais [newReference]
 * pra próxima requisição.
 */
data class SyncResponse<T>(
    val newReference: String,
    val items: List<T>
)
