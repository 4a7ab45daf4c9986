package com.cyvotix.validador

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import com.cyvotix.validador.data.local.AppDatabase
import com.cyvotix.validador.data.remote.RetrofitClient
import com.cyvotix.validador.utils.DevicePreferences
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

    /** A new process per test: the app's per-process singletons start empty, as after a cold start. */
    fun freshProcess() {
        listOf(DevicePreferences::class.java to "instance", AppDatabase::class.java to "INSTANCE").forEach { (owner, name) ->
            owner.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        RetrofitClient.reset()
    }

    /** Points the app at the stand-in through its own settings, as a run does. */
    fun useBackend(context: Context, clientCode: String = "br500") {
        val prefs = DevicePreferences.getInstance(context)
        prefs.clientCode = clientCode
        prefs.apiBaseUrl = backendUrl
        RetrofitClient.reset()
    }

    /** The user granted every permission the manifest asks for. */
    fun grantPermissions(context: Context) {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
        shadowOf(context.applicationContext as Application).grantPermissions(*info.requestedPermissions!!)
    }

    fun idleUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
