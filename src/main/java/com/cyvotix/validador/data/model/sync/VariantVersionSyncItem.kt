/*
 * Holds a variant version's effective start and end; the end may be null.
 */
package com.cyvotix.validador.data.model.sync

data class VariantVersionSyncItem(
    val id: Long,
    val serviceVariantId: Long,
    val effectiveStart: String,
    val effectiveEnd: String?
)
