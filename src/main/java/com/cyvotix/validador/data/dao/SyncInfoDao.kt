/*
 * Room storage of the last sync value per table name. Both writers persist a SyncInfo, and
 * getLastSync returns null when the table has no row.
 */
package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import com.cyvotix.validador.data.model.SyncInfo

@Dao
interface SyncInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(syncInfo: SyncInfo)

    @Upsert
    suspend fun upsert(syncInfo: SyncInfo)

    @Query("SELECT last_sync FROM SyncInfo WHERE table_name = :tableName")
    suspend fun getLastSync(tableName: String): String?
}
