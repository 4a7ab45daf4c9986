package com.cyvotix.validador.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving id at 0 lets Room generate it on insert.
 */
@Entity(tableName = "pending_positions")
data class PendingPosition(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val plate: String,
    val fixTimeMillis: Long,   // hora do fix, não do envio
    val lat: Double,
    val lng: Double,
    val speedMps: Float?,
    val accuracyMeters: Float,
)
