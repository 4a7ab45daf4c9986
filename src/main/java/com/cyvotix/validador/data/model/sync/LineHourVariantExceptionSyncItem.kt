/*
 * Sync record tying a line hour to a date and an optional service variant; type defaults to
 * substitution.
 */
package com.cyvotix.validador.data.model.sync

import com.cyvotix.validador.data.model.LineHourVariantException

data class LineHourVariantExceptionSyncItem(
    val id: Long,
    val lineHourId: Long,
    val date: String,
    val serviceVariantId: Long?,
    val type: Int = LineHourVariantException.TYPE_SUBSTITUTION
)
