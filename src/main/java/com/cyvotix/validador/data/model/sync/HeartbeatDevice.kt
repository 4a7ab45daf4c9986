/*
 * Optional device identity for a heartbeat; every field defaults to null.
 */
package com.cyvotix.validador.data.model.sync

data class HeartbeatDevice(
    val id: Long? = null,
    val assetName: String? = null,
    val model: String? = null
)
