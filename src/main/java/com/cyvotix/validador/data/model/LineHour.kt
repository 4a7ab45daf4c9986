/*
 * Room entity for one departure time of a line, stored as week day, hour and minute.
 */
package com.cyvotix.validador.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id is caller-supplied, and serviceVariantId may be left out because it defaults to null.
 */
@Entity(tableName = "LinesHours")
data class LineHour(
    @PrimaryKey
    val id: Int,
    val weekDay: Int,
    val departureHour: Int,
    val departureMinute: Int,
    val lineId: Int,
    val createDate: String?,
    val updateDate: String?,
    val deleteDate: String?,
    val serviceVariantId: Long? = null
)
