/*
 * Stores and reads one last-sync date string per table name through SyncInfoDao. updateLastSync
 * writes the value, then reads it back and prints what was saved.
 */
package com.cyvotix.validador.data.repository

import com.cyvotix.validador.data.dao.SyncInfoDao
import com.cyvotix.validador.data.model.SyncInfo

class SyncRepository(
    private val syncInfoDao: SyncInfoDao
) {
    suspend fun getLastSync(tableName: String): String? {
        return syncInfoDao.getLastSync(tableName)
    }

    suspend fun updateLastSync(tableName: String, date: String) {
        syncInfoDao.insertOrUpdate(SyncInfo(tableName, date))
        val saved = syncInfoDao.getLastSync(tableName)
        println("DEBUG: Table: $tableName, Saved date: $saved")
    }
    
    suspend fun debugTableCount(tableName: String): Int {
        // Stub: always reports zero rows.
        return 0
    }
}
