/*
 * Pairs a nullable id with a nullable eventUid, so either may be absent.
 */
package com.cyvotix.validador.data.model.sync

data class AutoCloseEventSyncResult(
    val id: Long?,
    val eventUid: String?
)
