/*
 * Location and device-identity helpers. getLocationWithSource asks the fused provider for one
 * current fix while a main-thread timeout runs, and whichever of the fix, its failure or the
 * timeout comes first decides the result. Without a current fix, settleWithCachedLocation tries
 * the fused last location and then the newest last-known location across LocationManager
 * providers. A local settled flag shared by these paths lets onResult run at most once.
 */
package com.cyvotix.validador.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.core.app.ActivityCompat
import com.cyvotix.validador.utils.location.LocationSource
import com.cyvotix.validador.utils.location.LocationSourceResolver
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import java.util.UUID

// Utilitários para obter informações do dispositivo
class deviceUtilities {
    object LocationUtils {
        /**
         * After this long without a current fix, the request is cancelled and cached locations are
         * used instead.
         */
        private const val CURRENT_FIX_TIMEOUT_MS = 15_000L

        @Suppress("MissingPermission")
        fun getLatLngString(
            context: Context,
            onSuccess: (String) -> Unit,
            onFailure: (Exception) -> Unit = { it.printStackTrace() }
        ) {
            // Without fine or coarse permission, no location is requested and onFailure gets a
            // SecurityException.
            if (!hasLocationPermission(context)) {
                onFailure(SecurityException("Permissão de localização negada"))
                return
            }

            // The location source is dropped here; only whether the "lat,lng" string is null
            // decides between onSuccess and onFailure.
            getLocationWithSource(context) { latLng, _ ->
                if (latLng != null) {
                    onSuccess(latLng)
                } else {
                    onFailure(Exception("Localização não disponível"))
                }
            }
        }

        @Suppress("MissingPermission")
        fun getLocationWithSource(
            context: Context,
            onResult: (String?, LocationSource) -> Unit
        ) {
            val fusedClient = LocationServices.getFusedLocationProviderClient(context)

            if (!hasLocationPermission(context)) {
                onResult(null, LocationSource.ABSENT)
                return
            }

            val handler = Handler(Looper.getMainLooper())
            val cancellationTokenSource = CancellationTokenSource()
            var settled = false

            // Later calls are ignored, so a late fix or a second fallback cannot report a result
            // twice.
            fun settle(latLng: String?, source: LocationSource) {
                if (settled) return
                settled = true
                onResult(latLng, source)
            }

            val timeoutRunnable = Runnable {
                cancellationTokenSource.cancel()
                settleWithCachedLocation(fusedClient, context, { settled }, ::settle)
            }
            handler.postDelayed(timeoutRunnable, CURRENT_FIX_TIMEOUT_MS)

            fusedClient.getCurrentLocation(
                Priority.PRIORITY_BALANCED_POWER_ACCURACY,
                cancellationTokenSource.token
            ).addOnSuccessListener { location ->
                handler.removeCallbacks(timeoutRunnable)
                // A non-null fix is formatted as "latitude,longitude", e.g. "-23.5,-46.6", and
                // tagged as a current fix.
                if (location != null) {
                    settle("${location.latitude},${location.longitude}", LocationSourceResolver.resolve(hasCurrentFix = true, hasCachedLocation = false))
                } else {
                    // A null fix falls back to cached locations, just as a failure does.
                    settleWithCachedLocation(fusedClient, context, { settled }, ::settle)
                }
            }.addOnFailureListener {
                handler.removeCallbacks(timeoutRunnable)
                settleWithCachedLocation(fusedClient, context, { settled }, ::settle)
            }
        }

        @Suppress("MissingPermission")
        private fun settleWithCachedLocation(
            fusedClient: FusedLocationProviderClient,
            context: Context,
            isSettled: () -> Boolean,
            settle: (String?, LocationSource) -> Unit
        ) {
            // Já resolvido: não consulta a última localização
            if (isSettled()) return
            // The isSettled check runs only before this asynchronous call; settle's own guard
            // covers results that arrive after another path has settled.
            fusedClient.lastLocation.addOnSuccessListener { location ->
                val cached = location
                    ?: getNewestLocation(context)

                // The source records whether any cached location was found, from either the fused
                // client or LocationManager.
                val hasFallback = cached != null
                settle(
                    cached?.let { "${it.latitude},${it.longitude}" },
                    LocationSourceResolver.resolve(hasCurrentFix = false, hasCachedLocation = hasFallback)
                )
            }.addOnFailureListener {
                // If the last-location lookup fails, the result is null and LocationManager is not
                // consulted on this path.
                settle(null, LocationSourceResolver.resolve(hasCurrentFix = false, hasCachedLocation = false))
            }
        }

        /**
         * Asks every provider LocationManager lists for its last known location and keeps the one
         * with the latest time, or null if none has one.
         */
        private fun getNewestLocation(context: Context): Location? {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return locationManager.allProviders
                .mapNotNull { provider ->
                    try {
                        @Suppress("MissingPermission")
                        locationManager.getLastKnownLocation(provider)
                    } catch (_: SecurityException) {
                        // A provider that throws SecurityException is skipped instead of ending
                        // the search.
                        null
                    }
                }
                .maxByOrNull { location -> location.time }
        }

        fun hasLocationPermission(context: Context): Boolean {
            return ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Reports true when either the GPS or the network provider is enabled; permissions are not
         * checked.
         */
        fun checkLocationSettings(context: Context, callback: (Boolean) -> Unit) {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

            callback(isGpsEnabled || isNetworkEnabled)
        }
    }

    object DeviceInfoUtils {

        fun getAndroidId(context: Context): String {
            return try {
                // A null ANDROID_ID or any exception yields "unknown", so a string is always
                // returned.
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
            } catch (e: Exception) {
                e.printStackTrace()
                "unknown"
            }
        }

        /**
         * Appends the first 8 characters of a random UUID, the hex digits before its first hyphen,
         * so each call returns a different id.
         */
        fun newValidatorInstanceId(context: Context): String =
            "${getAndroidId(context)}-${UUID.randomUUID().toString().take(8)}"
    }


}
