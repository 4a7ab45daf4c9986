/*
 * Records auto-close events for a trip and supports an upload cycle: list unsent rows, mark them
 * sent with a timestamp, then purge sent rows older than a cutoff. The repository adds a random
 * UUID per event and skips the DAO when given no ids to mark.
 */
package com.cyvotix.validador.data.repository

import com.cyvotix.validador.data.dao.AutoCloseEventDao
import com.cyvotix.validador.data.model.AutoCloseEvent
import java.util.UUID

class AutoCloseEventRepository(
    private val dao: AutoCloseEventDao
) {
    suspend fun record(
        mobileTripId: Int,
        androidId: String,
        eventType: String,
        eventTimeGmt: String,
        latLong: String? = null,
        accuracy: Double? = null,
        parameters: String? = null
    ): AutoCloseEvent {
        val event = AutoCloseEvent(
            eventUid = UUID.randomUUID().toString(),
            mobileTripId = mobileTripId,
            androidId = androidId,
            eventType = eventType,
            eventTimeGmt = eventTimeGmt,
            latLong = latLong,
            accuracy = accuracy,
            parameters = parameters
        )
        val rowId = dao.insert(event)
        // The DAO's insert result becomes the returned copy's id, which is the value a caller
        // later passes to markSent.
        return event.copy(id = rowId)
    }

    suspend fun listUnsent(limit: Int = 200): List<AutoCloseEvent> = dao.getUnsent(limit)

    suspend fun markSent(ids: List<Long>, sentAtIso: String) {
        if (ids.isNotEmpty()) dao.markSent(ids, sentAtIso)
    }

    suspend fun purgeSentOlderThan(cutoffIso: String): Int = dao.purgeSentOlderThan(cutoffIso)
}
