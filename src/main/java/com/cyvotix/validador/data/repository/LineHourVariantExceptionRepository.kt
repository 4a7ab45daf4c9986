/*
 * Reads variant exceptions for line hours by date and replaces them during sync, with the DAO
 * doing all storage work. syncForLine turns sync items into entities, shortening each date, and
 * then hands them to the DAO together with the line hour ids that scope the replacement.
 */
package com.cyvotix.validador.data.repository

import com.cyvotix.validador.data.dao.LineHourVariantExceptionDao
import com.cyvotix.validador.data.model.LineHourVariantException
import com.cyvotix.validador.data.model.sync.LineHourVariantExceptionSyncItem

class LineHourVariantExceptionRepository(private val dao: LineHourVariantExceptionDao) {

    suspend fun getByLineHourAndDate(lineHourId: Long, date: String): LineHourVariantException? {
        return dao.getByLineHourAndDate(lineHourId, date)
    }

    suspend fun getCancelledLineHourIds(lineHourIds: List<Long>, date: String): Set<Long> {
        // An empty id list returns an empty set right away, without calling the DAO.
        if (lineHourIds.isEmpty()) return emptySet()
        // toSet removes any repeated ids in the DAO result.
        return dao.getCancelledLineHourIds(lineHourIds, date).toSet()
    }

    suspend fun syncForLine(lineHourIds: List<Long>, items: List<LineHourVariantExceptionSyncItem>) {
        val entities = items.map { exception ->
            LineHourVariantException(
                id = exception.id,
                lineHourId = exception.lineHourId,
                // Mantém só os 10 primeiros caracteres ("yyyy-MM-dd"), descartando horário e fuso.
                date = exception.date.take(10),
                serviceVariantId = exception.serviceVariantId,
                type = exception.type
            )
        }
        // The replacement is scoped by lineHourIds rather than by the ids found in items, so a
        // line hour with no items in this sync is still passed to the DAO.
        dao.replaceForLineHours(lineHourIds, entities)
    }
}
