/*
 * Delegates line reads, writes and sync upserts to LineDao, and keeps the last sync date for lines
 * in SyncInfoDao under the fixed key "Lines". getLastSync and updateLastSync must use the same key
 * so that a stored date can be read back.
 */
package com.cyvotix.validador.data.repository

import com.cyvotix.validador.data.dao.LineDao
import com.cyvotix.validador.data.dao.SyncInfoDao
import com.cyvotix.validador.data.model.Line
import com.cyvotix.validador.data.model.SyncInfo
import kotlinx.coroutines.flow.Flow

class LineRepository(private val lineDao: LineDao, private val syncInfoDao: SyncInfoDao) {
    fun getAllLines(): Flow<List<Line>> = lineDao.getAllLines()
    fun getLinesByContract(contractId: Int): Flow<List<Line>> = lineDao.getLinesByContract(contractId)
    suspend fun insertLine(line: Line) { lineDao.insert(line) }
    suspend fun updateLine(line: Line) { lineDao.update(line) }
    suspend fun deleteLine(line: Line) { lineDao.delete(line) }
    suspend fun getLineById(id: Int): Line? = lineDao.getLineById(id)

    /**
     * The lines are passed to the DAO unchanged, with no mapping or date trimming as in
     * syncForLine.
     */
    suspend fun syncLines(lines: List<Line>) {
        lineDao.upsertAll(lines)
    }

    /** Linhas no aparelho (ativas de contratos ativos). */
    suspend fun countLocal(): Int = lineDao.countActiveContractLines()

    /**
     * The result is nullable, so callers must handle a missing date.
     */
    suspend fun getLastSync(): String? = syncInfoDao.getLastSync("Lines")

    suspend fun updateLastSync(date: String) {
        syncInfoDao.insertOrUpdate(SyncInfo("Lines", date))
    }
}
