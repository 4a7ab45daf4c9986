/*
 * One synced service variant, linked to its line through lineId.
 */
package com.cyvotix.validador.data.model.sync

data class ServiceVariantSyncItem(
    val id: Long,
    val lineId: Long,
    val name: String,
    val isActive: Boolean
)
