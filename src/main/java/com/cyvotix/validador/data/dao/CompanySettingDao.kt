/*
 * Holds company settings that are replaced as a whole set. replaceAll runs its delete and insert
 * in one transaction, so the two steps commit together. getByKey reads a single setting.
 */
package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.cyvotix.validador.data.model.CompanySetting
import kotlinx.coroutines.flow.Flow

@Dao
interface CompanySettingDao {

    @Query("SELECT * FROM CompanySettings")
    fun getAll(): Flow<List<CompanySetting>>

    /**
     * `key` is quoted because key is also an SQL keyword. Returns null when no setting has that
     * key.
     */
    @Query("SELECT * FROM CompanySettings WHERE `key` = :key LIMIT 1")
    suspend fun getByKey(key: String): CompanySetting?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(settings: List<CompanySetting>)

    @Query("DELETE FROM CompanySettings")
    suspend fun deleteAll()

    @Transaction
    suspend fun replaceAll(settings: List<CompanySetting>) {
        deleteAll()

        // An empty list leaves the table empty. It does not keep the old settings.
        if (settings.isNotEmpty()) {
            insertAll(settings)
        }
    }
}
