/*
 * Room entity for a named service variant of a line, with an active flag; the caller supplies its
 * id, since Room does not generate it.
 */
package com.cyvotix.validador.data.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "ServiceVariants",
    indices = [Index(value = ["lineId"]), Index(value = ["isActive"])]
)
data class ServiceVariant(
    @PrimaryKey val id: Long,
    val lineId: Long,
    val name: String,
    val isActive: Boolean
)
