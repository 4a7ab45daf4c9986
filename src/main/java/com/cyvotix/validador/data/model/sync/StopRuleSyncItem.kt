/*
 * Boarding rule for a line hour at a variant stop; Gson also maps JSON key canAlight to
 * canDisembark.
 */
package com.cyvotix.validador.data.model.sync

import com.google.gson.annotations.SerializedName

data class StopRuleSyncItem(
    val lineHourId: Long,
    val variantStopId: Long,
    val canBoard: Boolean?,
    @SerializedName(value = "canDisembark", alternate = ["canAlight"])
    val canDisembark: Boolean?
)
