/*
 * Room entity holding boarding and disembarking flags for a departure at a stop.
 */
package com.cyvotix.validador.data.model

import androidx.room.Entity

/**
 * The composite key allows one rule per lineHourId and variantStopId pair; both flags may be null.
 */
@Entity(tableName = "LineHourStopRules", primaryKeys = ["lineHourId", "variantStopId"])
data class LineHourStopRule(
    val lineHourId: Long,
    val variantStopId: Long,
    val canBoard: Boolean?,
    val canDisembark: Boolean?
)
