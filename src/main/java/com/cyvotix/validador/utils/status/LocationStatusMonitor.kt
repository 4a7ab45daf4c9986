/*
 * Publishes a StateFlow that is true only while a location permission is granted and the GPS or
 * network provider is on. It is computed at construction and again on start(). After that, the
 * receiver recomputes it on provider changes. The receiver hears only provider changes, so
 * refresh() is the way to pick up a permission change.
 */
package com.cyvotix.validador.utils.status

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Observa se a localizacao esta disponivel.
 * Fica habilitado quando ha permissao de localizacao e o provedor GPS ou o de rede esta ligado.
 */
class LocationStatusMonitor(private val context: Context) {

    /**
     * Both fields must stay above _enabled, because its initializer calls currentlyEnabled(),
     * which uses them.
     */
    private val appContext = context.applicationContext
    private val locationManager =
        appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private val _enabled = MutableStateFlow(currentlyEnabled())
    val enabled: StateFlow<Boolean> = _enabled

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context?, intent: Intent?) {
            // Ignores the intent and re-runs the full check, so permission is rechecked on every
            // provider change.
            _enabled.value = currentlyEnabled()
        }
    }

    fun start() {
        _enabled.value = currentlyEnabled()
        try {
            appContext.registerReceiver(
                receiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
            )
        } catch (_: Exception) {
        }
    }

    fun stop() {
        try {
            appContext.unregisterReceiver(receiver)
        } catch (_: Exception) {
        }
    }

    /** Re-avaliacao imediata. */
    fun refresh() {
        _enabled.value = currentlyEnabled()
    }

    private fun currentlyEnabled(): Boolean = hasPermission() && isProviderOn()

    private fun isProviderOn(): Boolean = try {
        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    } catch (_: Exception) {
        // Any exception is treated as both providers being off.
        false
    }

    /**
     * Either the fine or the coarse permission is enough. For example, coarse only with the
     * network provider on yields true.
     */
    private fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(
            appContext, Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                appContext, Manifest.permission.ACCESS_COARSE_LOCATION,
            ) == PackageManager.PERMISSION_GRANTED
}
