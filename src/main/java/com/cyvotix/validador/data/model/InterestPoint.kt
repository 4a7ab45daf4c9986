/*
 * Room entity for the InterestPoints table, tied to lineId; latitud and longitud are nullable
 * strings, sorted by nothing unless queried by order.
 */
package com.cyvotix.validador.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "InterestPoints")
data class InterestPoint(
    @PrimaryKey
    val id: Int,
    val lineId: Int,
    val title: String?,
    val description: String?,
    val photoUrl: String?,
    val order: Double,
    val latitud: String?,
    val longitud: String?,
    val isAuxiliar: Boolean,
    val radius: Int
)
