/*
 * Maps status values onto the status card's views: a boolean picks a check or cross icon, and a
 * BatteryStatus picks the battery icon from its bucket, shows or hides the charging bolt and
 * writes the percentage. Each call overwrites what the views showed before.
 */
package com.cyvotix.validador.utils.status

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cyvotix.validador.R

/**
 * Aplica os estados de status e de bateria às views do card de status.
 */
object StatusIndicatorViews {

    fun applyStatus(icon: ImageView, ok: Boolean) {
        icon.setImageResource(
            if (ok) R.drawable.ic_status_check else R.drawable.ic_status_x
        )
    }

    fun applyBattery(icon: ImageView, chargingBolt: View, percentLabel: TextView, status: BatteryStatus) {
        icon.setImageResource(batteryIcon(status.bucket))
        // GONE rather than INVISIBLE also frees the bolt's layout space when not charging.
        chargingBolt.visibility = if (status.charging) View.VISIBLE else View.GONE
        // Shows the raw percent, so 73 gives "73%".
        percentLabel.text = "${status.percent}%"
    }

    private fun batteryIcon(bucket: BatteryBucket): Int = when (bucket) {
        BatteryBucket.FULL -> R.drawable.ic_battery_full
        BatteryBucket.HIGH -> R.drawable.ic_battery_high
        BatteryBucket.MEDIUM -> R.drawable.ic_battery_medium
        BatteryBucket.LOW -> R.drawable.ic_battery_low
    }
}
