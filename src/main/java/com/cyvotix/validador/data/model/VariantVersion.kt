package com.cyvotix.validador.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * `variant_version` — versão da vista-base com janela de vigência
 * (`effectiveEnd` null = aberta).
 */
@Entity(tableName = "VariantVersions")
data class VariantVersion(
    @PrimaryKey val id: Long,
    val serviceVariantId: Long,
    val effectiveStart: String,
    val effectiveEnd: String?
)
