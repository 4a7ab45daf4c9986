/*
 * Builds a snapshot of the auto-close settings by reading seven keys under the "autoClose." prefix
 * from CompanySettingsRepository. As a data class, it compares by value.
 */
package com.cyvotix.validador.utils.autoclose

import com.cyvotix.validador.data.repository.CompanySettingsRepository

/**
 * Parâmetros da feature de encerramento automático, lidos das
 * configurações da empresa.
 */
data class AutoCloseParameters(
    val enabled: Boolean,
    val shadowMode: Boolean,
    val arrivalRadiusMeters: Int,
    val minTripMinutes: Int,
    val countdownSeconds: Int,
    val stopDwellSeconds: Int,
    val manualCloseFarKm: Int
) {
    companion object {
        /**
         * Reads the keys one after another in declaration order. Nothing is range-checked or
         * caught here, so a zero or negative number passes straight through, and a repository
         * failure reaches the caller.
         */
        suspend fun readCurrent(settings: CompanySettingsRepository): AutoCloseParameters =
            AutoCloseParameters(
                enabled = settings.getBoolean("autoClose.enabled"),
                shadowMode = settings.getBoolean("autoClose.shadowMode"),
                arrivalRadiusMeters = settings.getInt("autoClose.arrivalRadiusMeters"),
                minTripMinutes = settings.getInt("autoClose.minTripMinutes"),
                countdownSeconds = settings.getInt("autoClose.countdownSeconds"),
                stopDwellSeconds = settings.getInt("autoClose.stopDwellSeconds"),
                manualCloseFarKm = settings.getInt("autoClose.manualCloseFarKm")
            )
    }
}
