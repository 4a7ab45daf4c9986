/*
 * Holds one stop of a variant version from sync: its ordering value, interest point, optional
 * radius override, and whether boarding and disembarking are allowed.
 */
package com.cyvotix.validador.data.model.sync

import com.google.gson.annotations.SerializedName

data class VariantStopSyncItem(
    val id: Long,
    val variantVersionId: Long,
    val order: Double,
    val interestPointId: Long,
    val radiusOverride: Int?,
    val canBoard: Boolean,
    // Aceita também a chave "canAlight" na desserialização.
    @SerializedName(value = "canDisembark", alternate = ["canAlight"])
    val canDisembark: Boolean
)
