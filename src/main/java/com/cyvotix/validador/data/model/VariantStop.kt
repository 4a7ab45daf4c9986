package com.cyvotix.validador.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * `variant_stop` — parada de uma versão da vista-base.
 * [radiusOverride] sobrescreve o raio do interest_point só quando não nulo.
 */
@Entity(tableName = "VariantStops")
data class VariantStop(
    @PrimaryKey val id: Long,
    val variantVersionId: Long,
    val order: Double,
    val interestPointId: Long,
    val radiusOverride: Int?,
    val canBoard: Boolean,
    val canDisembark: Boolean
)
