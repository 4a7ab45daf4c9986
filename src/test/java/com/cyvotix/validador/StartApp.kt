package com.cyvotix.validador

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyvotix.validador.utils.DevicePreferences
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/**
 * The start (README "Start", start.sh), not a test (surefire's *Test pattern leaves it out): the backend
 * stand-in, then the app in its host, Robolectric, from the manifest's launcher (MainActivity, App as the
 * Application). The host grants the permissions asked for and starts each screen the app asks for; then it
 * prints the screen reached and the texts it shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        TestHost.freshProcess()
        val app = RuntimeEnvironment.getApplication()
        DevicePreferences.getInstance(app).apiBaseUrl = TestHost.backendUrl
        TestHost.grantPermissions(app)
        var screen: android.app.Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        while (true) screen = TestHost.startNext(screen, 3_000) ?: break
        println("backend stand-in: ${TestHost.backendUrl}")
        println("screen: ${screen.javaClass.simpleName}")
        texts(screen.window.decorView).forEach { println("  $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { d -> texts(d.window!!.decorView).forEach { println("  dialog: $it") } }
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.ifBlank { null } ?: v.hint?.let { "($it)" })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
