/*
 * Keeps a StateFlow of the battery percent, charging flag and bucket. It is seeded from the last
 * sticky battery broadcast at construction and re-read on start(), and the receiver then updates
 * it until stop() unregisters it.
 */
package com.cyvotix.validador.utils.status

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Observa o estado da bateria.
 */
class BatteryMonitor(context: Context) {

    /**
     * Must stay above _status, whose initializer calls read(), which uses appContext.
     */
    private val appContext = context.applicationContext

    private val _status = MutableStateFlow(read())
    val status: StateFlow<BatteryStatus> = _status

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context?, intent: Intent?) {
            _status.value = fromIntent(intent)
        }
    }

    fun start() {
        _status.value = read()
        try {
            appContext.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        } catch (_: Exception) {
        }
    }

    fun stop() {
        try {
            appContext.unregisterReceiver(receiver)
        } catch (_: Exception) {
        }
    }

    private fun read(): BatteryStatus {
        // A null receiver registers nothing and only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null.
        val intent = appContext.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        return fromIntent(intent)
    }

    private fun fromIntent(intent: Intent?): BatteryStatus {
        if (intent == null) return BatteryLevelResolver.status(100, charging = false)
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // Example: level 45 with scale 50 gives 90, which maps to FULL. A missing level or scale
        // falls back to 100, just as a null intent does.
        val percent = if (level >= 0 && scale > 0) level * 100 / scale else 100
        val charging = when (
            intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        ) {
            // A full battery counts as charging.
            BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_STATUS_FULL -> true
            else -> false
        }
        return BatteryLevelResolver.status(percent, charging)
    }
}
