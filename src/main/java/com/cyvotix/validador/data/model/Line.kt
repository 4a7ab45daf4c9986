/*
 * Room entity for one line in the Lines table.
 */
package com.cyvotix.validador.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id is not generated, so the caller supplies it; order and dates may be null.
 */
@Entity(tableName = "Lines")
data class Line(
    @PrimaryKey
    val id: Int,
    val title: String,
    val isActive: Boolean,
    val contractId: Int,
    val order: Int?,
    val createDate: String?,
    val updateDate: String?,
    val deleteDate: String?
)
