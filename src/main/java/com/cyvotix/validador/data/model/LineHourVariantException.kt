package com.cyvotix.validador.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "LineHourVariantExceptions")
data class LineHourVariantException(
    @PrimaryKey
    val id: Long,
    val lineHourId: Long,
    val date: String,
    val serviceVariantId: Long?,
    val type: Int = TYPE_SUBSTITUTION // 0=substitution, 1=cancellation
) {
    /**
     * Codes stored in type.
     */
    companion object {
        const val TYPE_SUBSTITUTION = 0
        const val TYPE_CANCELLATION = 1
    }
}
