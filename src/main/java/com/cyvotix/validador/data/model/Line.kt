package com.cyvotix.validador.data.model

/**
 * contractId is Int here but Long in Journey, so comparisons need a conversion.
 */
data class Line(
    val id: Int,
    val title: String,
    val isActive: Boolean,
    val contractId: Int,
    val order: Int?,
    val createDate: String?,
    val updateDate: String?,
    val deleteDate: String?
)
