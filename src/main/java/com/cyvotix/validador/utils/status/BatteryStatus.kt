/*
 * BatteryMonitor builds it through BatteryLevelResolver.status, so percent is clamped.
 */
package com.cyvotix.validador.utils.status

data class BatteryStatus(
    val percent: Int,
    val charging: Boolean,
    val bucket: BatteryBucket,
)
