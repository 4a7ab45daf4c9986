package com.cyvotix.validador.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Keyed by mobileTripId alone, so the table holds at most one state row per trip.
 */
@Entity(tableName = "auto_close_state")
data class AutoCloseState(
    @PrimaryKey
    @ColumnInfo(name = "mobile_trip_id")
    val mobileTripId: Int,
    val phase: String,
    @ColumnInfo(name = "countdown_remaining_ms")
    val countdownRemainingMs: Long? = null,
    val frozen: Boolean = false,
    @ColumnInfo(name = "parameters_snapshot")
    val parametersSnapshot: String? = null,
    @ColumnInfo(name = "created_at") val createdAt: String,
    @ColumnInfo(name = "updated_at") val updatedAt: String,
)
