package com.cyvotix.validador.utils.location

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat

import com.cyvotix.validador.R
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Serviço em foreground de rastreio de posição.
 *
 * Cada posição capturada é emitida individualmente em `fixes`; a captura roda num
 * `CoroutineScope` próprio, independente do ciclo de vida de Activities ou ViewModels.
 *
 * Modo atual: `Priority.PRIORITY_HIGH_ACCURACY` + intervalo de 2s.
 *
 * Monitora 3 condições independentes, expostas em `accessState` e `gapEvents`:
 * - permissão de localização (ausente/revogada/coarse-only) -- verificada via `ActivityCompat`,
 *   e reconfirmada via `SecurityException` se `requestLocationUpdates()` rejeitar em runtime.
 * - serviços de localização desligados no device -- verificado via `LocationManager`
 *   em `beginWatching()` e reconfirmado pelo callback de `LocationAvailability`.
 * - gap de posições (sem fix por mais de `DEFAULT_GAP_SECONDS`) -- detectado por um loop
 *   separado (`startGapWatcherLoop()`) rodando em paralelo ao callback de fixes, não só
 *   quando um novo fix chega.
 */
class GeolocationWatcherService : Service() {

    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var locationCallback: LocationCallback? = null
    private val gapDetector = GapDetector(gapThresholdSeconds = DEFAULT_GAP_SECONDS)
    private var gapWatcherJob: Job? = null

    /**
     * SupervisorJob keeps one failing child, such as an emit or the gap loop, from cancelling the
     * others; Default keeps the gap loop off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        super.onCreate()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        createNotificationChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Called before any other work, because a service started through startForegroundService()
        // must promote itself to foreground promptly.
        startForeground(NOTIFICATION_ID, buildNotification())
        beginWatching()
        // If the process is killed, the system recreates the service and calls this again with a
        // null intent; beginWatching() tolerates the repeat.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // Removes updates and the gap loop first; scope.cancel() then drops any emits still
        // pending.
        stopWatching()
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Tenta ligar os watchers de localização -- GPS + detecção de gap -- se ainda não estiverem
     * ligados. Segura rodar de novo: sai na hora se o watcher já é ativo, nada novo é feito.
     */
    private fun beginWatching() {
        // Every start() and every sticky restart reaches here; a non-null callback means updates
        // were already requested.
        if (locationCallback != null) {
            Log.d(TAG, "beginWatching() chamado com o watcher já ativo -- ignorado (idempotente)")
            return
        }
        val client = fusedLocationClient ?: return

        val permissionState = currentPermissionState(this)
        if (permissionState == PermissionState.NONE) {
            // Sem nenhuma permissão de localização, o GPS simplesmente não liga -- não tem "degradado pela metade", é tudo ou nada.
            _accessState.value = LocationAccessState.PermissionNeverGranted
            Log.w(TAG, "start() chamado sem nenhuma permissão de localização concedida -- watcher NÃO inicia")
            return
        }

        // Updates are still requested with services off, so fixes resume as soon as the user turns
        // location back on.
        if (!isLocationServicesEnabled(this)) {
            _accessState.value = LocationAccessState.LocationServicesDisabled
            Log.w(TAG, "Serviços de localização desligados no device -- watcher aguardando")
        } else {
            _accessState.value = LocationAccessState.Available
        }

        // Captured once: a later grant of fine permission is not seen until the service is stopped
        // and started again.
        val onlyCoarse = permissionState == PermissionState.COARSE_ONLY
        val intervalMillis = DEFAULT_INTERVAL_MILLIS
        val minUpdateIntervalMillis = DEFAULT_FASTEST_INTERVAL_MILLIS
        val gpsAccuracy = Priority.PRIORITY_HIGH_ACCURACY

        // Fixes are asked for every 2 s, but may arrive as often as every 1 s.
        val request = LocationRequest.Builder(gpsAccuracy, intervalMillis)
            .setMinUpdateIntervalMillis(minUpdateIntervalMillis)
            .build()

        locationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                // Only the newest location of a batched result is used.
                result.lastLocation?.let { location ->
                    val quality = FixClassifier.classify(
                        accuracyMeters = location.accuracy,
                        isMock = location.isFromMockProvider,
                        onlyCoarsePermissionGranted = onlyCoarse,
                        maxAccuracyMeters = DEFAULT_MAX_ACCURACY_METERS
                    )
                    // Delivery time on the monotonic clock is the gap ruler; the location's own
                    // wall-clock time goes into timestampMillis.
                    val nowElapsedMillis = SystemClock.elapsedRealtime()
                    gapDetector.onFixReceived(nowElapsedMillis)

                    val fix = PositionFix(
                        lat = location.latitude,
                        lng = location.longitude,
                        accuracyMeters = location.accuracy,
                        speedMps = if (location.hasSpeed()) location.speed else null,
                        timestampMillis = location.time,
                        elapsedRealtimeMillis = nowElapsedMillis,
                        quality = quality
                    )
                    // A delivered fix proves access works, so any earlier Disabled or Revoked
                    // state is cleared.
                    _accessState.value = LocationAccessState.Available
                    // With no collector the fix is dropped and nothing is replayed; a full 16-slot
                    // buffer makes only this child coroutine wait.
                    scope.launch { _fixes.emit(fix) }
                }
            }

            override fun onLocationAvailability(availability: LocationAvailability) {
                super.onLocationAvailability(availability)
                // Only turns Disabled when the device services are really off; a brief loss of
                // signal with services on is left to gap detection.
                if (!availability.isLocationAvailable && !isLocationServicesEnabled(this@GeolocationWatcherService)) {
                    _accessState.value = LocationAccessState.LocationServicesDisabled
                }
            }
        }

        try {
            requestUpdates(client, request, locationCallback!!, permissionState)
        } catch (error: SecurityException) {
            Log.e(TAG, "SecurityException ao requisitar updates -- tratando como permissão revogada", error)
            _accessState.value = LocationAccessState.PermissionRevoked
        }

        // Runs even when services are off or the request threw, so the loop keeps re-checking both
        // conditions.
        startGapWatcherLoop()
    }

    /**
     * Pede updates de GPS só se o device tem pelo menos `coarse-only` ou `fine`.
     *
     * Sem nenhuma permissão, o GPS simplesmente não liga -- não tem "degradado pela metade", é tudo ou
     * nada.
     */
    private fun requestUpdates(
        client: FusedLocationProviderClient,
        request: LocationRequest,
        callback: LocationCallback,
        permissionState: PermissionState
    ) {
        if (permissionState == PermissionState.NONE) return
        // Callbacks run on the main thread.
        client.requestLocationUpdates(
            request,
            callback,
            Looper.getMainLooper()
        )
    }

    /**
     * Loop separado que não depende de um `LocationResult` novo chegar para ser executado: se o GPS
     * cai por completo, nenhum fix novo chega para disparar o `checkForGap()` -- este loop checa
     * sozinho a cada `GAP_CHECK_INTERVAL_MILLIS`, inclusive se a permissão de localização for revogada.
     */
    private fun startGapWatcherLoop() {
        // Keeps at most one loop alive.
        gapWatcherJob?.cancel()
        gapWatcherJob = scope.launch {
            // Initial wait gives the first fix time to arrive.
            delay(GAP_CHECK_INTERVAL_MILLIS)
            while (true) {
                // The second condition makes the revoke handling (log plus update removal) happen
                // once per transition, not on every tick.
                if (currentPermissionState(this@GeolocationWatcherService) == PermissionState.NONE &&
                    _accessState.value != LocationAccessState.PermissionRevoked
                ) {
                    // Reconfirma a revogação de runtime independente de ter chegado um fix novo.
                    _accessState.value = LocationAccessState.PermissionRevoked
                    // locationCallback stays non-null, so updates are only requested again after
                    // stop() and start().
                    locationCallback?.let { fusedLocationClient?.removeLocationUpdates(it) }
                    Log.w(TAG, "Permissão de localização revogada em runtime -- watcher parou de emitir fixes")
                } else if (!isLocationServicesEnabled(this@GeolocationWatcherService)) {
                    _accessState.value = LocationAccessState.LocationServicesDisabled
                } else if (gapDetector.checkForGap(SystemClock.elapsedRealtime())) {
                    Log.w(TAG, "Gap de posições detectado (> ${DEFAULT_GAP_SECONDS}s sem fix)")
                    // Nothing is replayed to collectors that subscribe later.
                    scope.launch { _gapEvents.emit(Unit) }
                }
                delay(GAP_CHECK_INTERVAL_MILLIS)
            }
        }
    }

    private fun stopWatching() {
        gapWatcherJob?.cancel()
        locationCallback?.let { fusedLocationClient?.removeLocationUpdates(it) }
        locationCallback = null
    }

    private fun buildNotification(): Notification {
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("Rastreando posição durante a viagem")
            .setSmallIcon(R.drawable.evot_symbol)
            .setOngoing(true)
            .build()
    }

    private fun createNotificationChannel() {
        // Without a NotificationManager no channel is created.
        val manager = getSystemService(NotificationManager::class.java) ?: return
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Rastreamento de viagem",
            NotificationManager.IMPORTANCE_LOW
        )
        manager.createNotificationChannel(channel)
    }

    companion object {
        private const val TAG = "GeolocationWatcher"
        private const val CHANNEL_ID = "geolocation_watcher_channel"
        /**
         * startForeground() rejects id 0, so this must stay non-zero.
         */
        private const val NOTIFICATION_ID = 4821

        private const val DEFAULT_INTERVAL_MILLIS = 2_000L
        private const val DEFAULT_FASTEST_INTERVAL_MILLIS = 1_000L
        private const val GAP_CHECK_INTERVAL_MILLIS = 5_000L
        private const val DEFAULT_GAP_SECONDS = 30
        private const val DEFAULT_MAX_ACCURACY_METERS = 50

        // Emite cada posição individualmente assim que o Fused Location entrega -- não acumula nada
        // por conta própria.
        private val _fixes = MutableSharedFlow<PositionFix>(extraBufferCapacity = 16)
        val fixes: SharedFlow<PositionFix> = _fixes.asSharedFlow()


        // Canal "lateral" do `fixes`, que não carrega posição, só o aviso de gap.
        private val _gapEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 4)
        val gapEvents: SharedFlow<Unit> = _gapEvents.asSharedFlow()


        fun start(context: Context) {
            // The started service must call startForeground() soon after this, which
            // onStartCommand does first.
            context.startForegroundService(Intent(context, GeolocationWatcherService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, GeolocationWatcherService::class.java))
        }

        // Avalia a permissão de localização concedida no momento.
        internal fun currentPermissionState(context: Context): PermissionState {
            val fine = ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            // Checked first, so holding both permissions reports FINE.
            if (fine) return PermissionState.FINE

            val coarse = ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            return if (coarse) PermissionState.COARSE_ONLY else PermissionState.NONE
        }

        internal fun isLocationServicesEnabled(context: Context): Boolean {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                ?: return false
            // Either provider being on counts as enabled.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }

        /**
         * Lives in the companion, so it is shared by every service instance and keeps its last
         * value after the service is destroyed; it reads Available before any start.
         */
        private val _accessState = MutableStateFlow<LocationAccessState>(LocationAccessState.Available)
        val accessState: StateFlow<LocationAccessState> = _accessState.asStateFlow()

        enum class PermissionState { NONE, COARSE_ONLY, FINE }
    }
}
