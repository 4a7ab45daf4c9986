/*
 * Routes line-hour reads and edits to LineHourDao and keeps the line hours' last-sync date in
 * SyncInfoDao under the key "LineHours". Reads come back as Flows, while writes, lookups and sync
 * calls are suspend functions.
 */
package com.cyvotix.validador.data.repository

import com.cyvotix.validador.data.dao.LineHourDao
import com.cyvotix.validador.data.dao.SyncInfoDao
import com.cyvotix.validador.data.model.LineHour
import com.cyvotix.validador.data.model.SyncInfo
import kotlinx.coroutines.flow.Flow

// =================================================================
// ===          REPOSITÓRIO DE HORÁRIOS DE LINHAS                ===
// =================================================================
class LineHourRepository(private val lineHourDao: LineHourDao, private val syncInfoDao: SyncInfoDao) {
    fun getAllLineHours(): Flow<List<LineHour>> = lineHourDao.getAllLineHours()

    /**
     * Leaves the per-line filter to the DAO, so the returned Flow carries only what the DAO emits
     * for that lineId.
     */
    fun getLineHoursByLine(lineId: Int): Flow<List<LineHour>> = lineHourDao.getLineHoursByLine(lineId)

    suspend fun insertLineHour(lineHour: LineHour) { lineHourDao.insert(lineHour) }
    suspend fun updateLineHour(lineHour: LineHour) { lineHourDao.update(lineHour) }
    suspend fun deleteLineHour(lineHour: LineHour) { lineHourDao.delete(lineHour) }
    suspend fun getLineHourById(id: Int): LineHour? { return lineHourDao.getLineHourById(id) }

    suspend fun syncLineHours(linesHours: List<LineHour>) { lineHourDao.upsertAll(linesHours) }
    /**
     * Counts through countActiveContractLineHours rather than a plain active count, so the result
     * follows that DAO query's rule.
     */
    suspend fun countLocal(): Int { return lineHourDao.countActiveContractLineHours() }
    suspend fun getLastSync(): String? { return syncInfoDao.getLastSync("LineHours") }
    suspend fun updateLastSync(date: String) { syncInfoDao.insertOrUpdate(SyncInfo("LineHours", date)) }
}
