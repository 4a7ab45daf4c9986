package com.cyvotix.validador.utils

import android.os.Build

/**
 * Detecta o perfil de hardware em runtime sem import compile-time de qualquer
 * SDK proprietário.
 *
 * 1. **Class.forName("android.hibory.DoorApi")** — presença da classe do SDK.
 *
 * 2. **Build.MODEL contendo "X05"** (ignorando hífens e maiúsculas/minúsculas).
 *
 * Se ambos falham, cai em [DeviceProfile.PHONE].
 *
 * O resultado é guardado em memória após o primeiro cálculo.
 */
object DeviceProfileDetector {

    /**
     * Volatile so a result cached by one thread is visible to the others. Two threads racing on
     * the first call may both compute, but they compute the same value.
     */
    @Volatile
    private var cached: DeviceProfile? = null

    fun detect(): DeviceProfile {
        val existing = cached
        if (existing != null) return existing
        val computed = compute()
        cached = computed
        return computed
    }

    private fun compute(): DeviceProfile {
        // The SDK class check runs first. The model name check catches terminals whose firmware
        // lacks that class.
        if (hasHiboryApis() || isX05Model()) {
            return DeviceProfile.HF_X05_TERMINAL
        }
        return DeviceProfile.PHONE
    }

    private fun isX05Model(): Boolean {
        val model: String = Build.MODEL
        // Hyphens are stripped first, so "HF-X05" and "X-05" both match.
        return model.replace("-", "").contains("X05", ignoreCase = true)
    }

    private fun hasHiboryApis(): Boolean {
        return try {
            Class.forName("android.hibory.DoorApi")
            true
        } catch (_: Throwable) {
            false
        }
    }
}
