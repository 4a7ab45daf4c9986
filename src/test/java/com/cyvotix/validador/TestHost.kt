package com.cyvotix.validador

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import com.cyvotix.validador.data.local.AppDatabase
import com.cyvotix.validador.data.local.TokenManager
import com.cyvotix.validador.data.remote.RetrofitClient
import com.cyvotix.validador.ui.viewmodel.AuthViewModel
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.location.GeolocationWatcherService
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.cyvotix.validador.utils.DeviceProfileDetector
import com.cyvotix.validador.utils.workManager.SyncService
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The host's part in tests: the backend stand-in (stubs/backend) started once per test JVM, a fresh
 * process state for each test, and the main looper driven while replies come in on other threads.
 */
object TestHost {
    init {
        // An Android VM names itself so; Retrofit reads it to deliver callbacks on the main thread.
        System.setProperty("java.vm.name", "Dalvik")
    }

    val backendUrl: String by lazy {
        val process = ProcessBuilder("python3", "stubs/backend/server.py", "--port", "0", "--quiet")
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val line = process.inputStream.bufferedReader().readLine()
        Regex("http://127\\.0\\.0\\.1:\\d+/").find(line)!!.value + "api"
    }

    @Volatile internal var resetBeforeApplication = false
    private var lastApp: java.lang.ref.WeakReference<App>? = null

    /** SyncService's process-wide guard: a cycle is running (a sync asked for meanwhile is dropped). */
    val syncInFlight: AtomicBoolean
        get() = SyncService::class.java.getDeclaredField("syncInFlight").apply { isAccessible = true }.get(null) as AtomicBoolean

    /** A new process per test: the app's per-process singletons start empty, as after a cold start. */
    fun freshProcess() {
        // Already fresh: FreshProcessPlugin reset them before this test's Application was created.
        if (resetBeforeApplication) return run { resetBeforeApplication = false }
        // The last test's process ends, and its coroutines with it (the 2-minute sync loop, syncs in
        // flight): left running, they would hold the sync guard or rebuild RetrofitClient on its context.
        lastApp?.get()?.let { last ->
            last.applicationScope.cancel()
            (SyncService::class.java.getDeclaredField("scope").apply { isAccessible = true }.get(last.syncService) as CoroutineScope).cancel()
        }
        val end = System.currentTimeMillis() + 5_000
        while (syncInFlight.get() && System.currentTimeMillis() < end) Thread.sleep(20)
        syncInFlight.set(false)
        listOf(DevicePreferences::class.java to "instance", AppDatabase::class.java to "INSTANCE",
            DeviceProfileDetector::class.java to "cached", App::class.java to "facePassHandler").forEach { (owner, name) ->
            owner.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        RetrofitClient.reset()
    }

    /** Points the app at the stand-in through its own settings, as a run does. */
    fun useBackend(context: Context, clientCode: String = "br500") {
        lastApp = java.lang.ref.WeakReference(context.applicationContext as App)
        val prefs = DevicePreferences.getInstance(context)
        prefs.clientCode = clientCode
        prefs.apiBaseUrl = backendUrl
        RetrofitClient.reset()
    }

    /** The driver (NFC 0067305985 in the stand-in's data) logs in through the app's own AuthViewModel. */
    fun logInDriver(context: Context) {
        val auth = AuthViewModel(TokenManager(context), DevicePreferences.getInstance(context))
        auth.login("0067305985", context)
        idleUntil { auth.loginStatus.value != null }
    }

    /** The user granted every permission the manifest asks for. */
    fun grantPermissions(context: Context) {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
        shadowOf(context.applicationContext as Application).grantPermissions(*info.requestedPermissions!!)
    }

    /** The device is on a network with internet access (Robolectric's default network has none). */
    fun online(context: Context) {
        val cm = context.getSystemService(android.net.ConnectivityManager::class.java)
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Runs [block] off the main thread while the main looper turns (Retrofit answers on it); its result. */
    fun <T> await(timeoutMs: Long = 60_000, block: suspend () -> T): T {
        val run = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).async { block() }
        idleUntil(timeoutMs) { run.isCompleted }
        return kotlinx.coroutines.runBlocking { run.await() }
    }

    /** The host's part when [from] asks for another screen: starts it with the app's Intent; null if none is asked for in [waitMs]. */
    fun startNext(from: android.app.Activity, waitMs: Long = 15_000): android.app.Activity? {
        val end = System.currentTimeMillis() + waitMs
        while (shadowOf(from).peekNextStartedActivity() == null) {
            if (System.currentTimeMillis() > end) return null
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(android.app.Activity::class.java), intent).setup().get()
    }

    fun idleUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Fused location does not answer under Robolectric: hands the watcher service a fix as the provider would. */
    fun deliverFix(service: GeolocationWatcherService, lat: Double, lng: Double, accuracy: Float = 8f) {
        val callback = GeolocationWatcherService::class.java.getDeclaredField("locationCallback")
            .apply { isAccessible = true }.get(service) as LocationCallback
        val location = Location("fused").also { it.latitude = lat; it.longitude = lng; it.accuracy = accuracy; it.time = System.currentTimeMillis() }
        callback.onLocationResult(LocationResult.create(listOf(location)))
    }

    /**
     * Without Play services the fused provider only fails. With this shadow (and
     * instrumentedPackages = ["com.google.android.gms.location"]) it answers "no fix", as a device's
     * does, so the app falls back to LocationManager's last known fix (set it with simulateLocation).
     */
    @org.robolectric.annotation.Implements(com.google.android.gms.location.LocationServices::class)
    class FusedWithoutFix {
        companion object {
            @JvmStatic @org.robolectric.annotation.Implementation
            fun getFusedLocationProviderClient(context: Context): com.google.android.gms.location.FusedLocationProviderClient =
                java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader,
                    arrayOf(com.google.android.gms.location.FusedLocationProviderClient::class.java)) { _, m, _ ->
                    if (m.returnType == com.google.android.gms.tasks.Task::class.java) com.google.android.gms.tasks.Tasks.forResult<Location?>(null) else null
                } as com.google.android.gms.location.FusedLocationProviderClient
        }
    }
}

/**
 * Robolectric runs this (META-INF/services) before it creates each test's Application, so App.onCreate
 * (which opens the database and the preferences) starts with empty singletons, as a cold process does.
 */
class FreshProcessPlugin : org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        TestHost.freshProcess()
        TestHost.resetBeforeApplication = true
    }
}
