/*
 * Room entity holding the auto-close state of one mobile trip.
 */
package com.cyvotix.validador.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The table is keyed by mobileTripId alone, so each trip has at most one state row and there is no
 * generated id.
 */
@Entity(tableName = "AutoCloseState")
data class AutoCloseState(
    @PrimaryKey
    @ColumnInfo(name = "mobileTripId")
    val mobileTripId: Int,
    val phase: String,
    @ColumnInfo(name = "countdownRemainingMs")
    val countdownRemainingMs: Long? = null,
    val frozen: Boolean = false,
    @ColumnInfo(name = "parametersSnapshot")
    val parametersSnapshot: String? = null,
    @ColumnInfo(name = "createdAt") val createdAt: String,
    @ColumnInfo(name = "updatedAt") val updatedAt: String,
)
