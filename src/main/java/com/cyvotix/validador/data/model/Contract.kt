/*
 * Room entity for the Contracts table, keyed by id; every column except id and title may be null.
 */
package com.cyvotix.validador.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Contracts")
data class Contract(
    @PrimaryKey
    val id: Int,
    val title: String,
    val phone: String?,
    val startDate: String?,
    val companyId: Int?,
    val createDate: String?,
    val updateDate: String?,
    val deleteDate: String?
)
