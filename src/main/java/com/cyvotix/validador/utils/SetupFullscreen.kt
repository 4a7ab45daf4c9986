package com.cyvotix.validador.utils

import android.app.Activity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Esconde as barras do sistema (status e navegação); um deslize as mostra por um instante.
 */
fun Activity.setupFullscreen() {
    WindowCompat.getInsetsController(window, window.decorView).apply {
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        hide(WindowInsetsCompat.Type.systemBars())
    }
}

/** Mesmo que [Activity.setupFullscreen], chamado como setupFullscreen(activity). */
// Both forms compile to a static setupFullscreen(Activity), so this one needs its own JVM name.
@JvmName("setupFullscreenOf")
fun setupFullscreen(activity: Activity) = activity.setupFullscreen()
