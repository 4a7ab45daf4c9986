/*
 * Room entity holding one driver journey per row, linking driver, vehicle and contract ids and
 * storing every time as text.
 */
package com.cyvotix.validador.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With autoGenerate, an id of 0 lets Room assign the next key on insert.
 */
@Entity(tableName = "Journey")
data class Journey(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val driverId: Long,
    val driverIdentifier: String? = null,
    val driverName: String? = null,
    val vehicleId: Long,
    val vehicleIdentifier: String? = null,
    val contractId: Long,
    val contractName: String? = null,
    val startedAtUtc: String,
    val startedAtLocal: String,
    val localStartDate: String,
    val endedAtUtc: String? = null,
    val endReason: String? = null,
    val status: String
)
