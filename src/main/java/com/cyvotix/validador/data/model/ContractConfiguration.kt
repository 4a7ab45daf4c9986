/*
 * Room entity storing typed string values per contract, keyed by a string id; only area is
 * nullable.
 */
package com.cyvotix.validador.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ContractConfiguration")
data class ContractConfiguration(
    @PrimaryKey
    val id: String,
    val contractId: Int,
    val type: String,
    val value: String,
    val area: String?,
    val updatedAt: String
)
