/*
 * Room entity for the CompanySettings table, holding at most one string value per key.
 */
package com.cyvotix.validador.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "CompanySettings")
data class CompanySetting(
    @PrimaryKey
    val key: String,
    val value: String,
    val updatedAt: String
)
