/*
 * Records boarding denials with a reason code, a time and optional context such as trip ids,
 * watermark strings, app version and last sync time. It serves an upload cycle: list unsent rows
 * in batches of up to 100 by default, mark them sent, then purge sent rows older than a cutoff.
 */
package com.cyvotix.validador.data.repository

import com.cyvotix.validador.data.dao.BoardingDenialEventDao
import com.cyvotix.validador.data.model.BoardingDenialEvent
import java.util.UUID

class BoardingDenialRepository(
    private val dao: BoardingDenialEventDao
) {
    suspend fun record(
        androidId: String,
        reasonCode: String,
        occurredUtc: String,
        passengerRef: String? = null,
        tripId: Long? = null,
        mobileTripId: Long? = null,
        watermarkPassageiros: String? = null,
        watermarkBlocos: String? = null,
        watermarkConfig: String? = null,
        appVersion: String? = null,
        lastSyncUtc: String? = null
    ): BoardingDenialEvent {
        val event = BoardingDenialEvent(
            eventUid = UUID.randomUUID().toString(),
            androidId = androidId,
            reasonCode = reasonCode,
            occurredUtc = occurredUtc,
            passengerRef = passengerRef,
            tripId = tripId,
            mobileTripId = mobileTripId,
            watermarkPassageiros = watermarkPassageiros,
            watermarkBlocos = watermarkBlocos,
            watermarkConfig = watermarkConfig,
            appVersion = appVersion,
            lastSyncUtc = lastSyncUtc
        )
        val id = dao.insert(event)
        // The returned copy carries the DAO's insert id, so the caller can mark it sent later
        // without reading it back.
        return event.copy(id = id)
    }

    suspend fun listUnsent(limit: Int = 100): List<BoardingDenialEvent> = dao.getUnsent(limit)

    suspend fun markSent(ids: List<Long>, sentAtIso: String) {
        // An empty id list skips the DAO call entirely.
        if (ids.isNotEmpty()) {
            dao.markSent(ids, sentAtIso)
        }
    }

    suspend fun purgeSentOlderThan(cutoffIso: String): Int = dao.purgeSentOlderThan(cutoffIso)
}
