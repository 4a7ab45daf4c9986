/*
 * Three optional cursor strings for heartbeat sync; each defaults to null.
 */
package com.cyvotix.validador.data.model.sync

data class HeartbeatCursors(
    val passageiros: String? = null,
    val blocos: String? = null,
    val config: String? = null
)
