package com.cyvotix.validador.data.model

/**
 * lineHourId is Long while LineHour.id is Int. Both flags are nullable, giving three states.
 */
data class LineHourStopRule(
    val lineHourId: Long,
    val variantStopId: Long,
    val canBoard: Boolean?,
    val canDisembark: Boolean?
)
