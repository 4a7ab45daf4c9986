/*
 * Keeps AutoCloseState rows looked up by mobileTripId. upsert replaces any row it conflicts with,
 * and deleteByTrip removes every row for that trip.
 */
package com.cyvotix.validador.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.cyvotix.validador.data.model.AutoCloseState

@Dao
interface AutoCloseStateDao {

    /**
     * Returns null when no state is stored for the trip.
     */
    @Query("SELECT * FROM AutoCloseState WHERE mobileTripId = :mobileTripId")
    suspend fun getByTrip(mobileTripId: Int): AutoCloseState?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(state: AutoCloseState)

    @Query("DELETE FROM AutoCloseState WHERE mobileTripId = :mobileTripId")
    suspend fun deleteByTrip(mobileTripId: Int)
}
