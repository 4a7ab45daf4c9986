/*
 * Holds a nullable id and a nullable eventUid, so either may be missing.
 */
package com.cyvotix.validador.data.model.sync

data class BoardingDenialSyncResult(
    val id: Long?,
    val eventUid: String?
)
