package com.cyvotix.validador.utils.clock

import com.cyvotix.validador.data.repository.CompanySettingsCatalog
import com.cyvotix.validador.data.repository.CompanySettingsRepository

/**
 * Cache em memória dos limiares de desvio do relógio, lidos de forma síncrona.
 * [refreshFrom] recarrega os valores do repositório e [resetToDefaults] volta
 * aos valores padrão do catálogo.
 */
object ClockSkewSettings {
    /**
     * Volatile lets other threads, such as the HTTP interceptor, see new values. The three fields
     * change one by one, so a reader may see a mix of old and new values.
     */
    @Volatile
    var maxSkewSeconds: Int = catalogDefault("clock.maxSkewSeconds")
        private set

    @Volatile
    var maxSampleAgeSeconds: Int = catalogDefault("clock.maxSampleAgeSeconds")
        private set

    @Volatile
    var maxRttMs: Int = catalogDefault("clock.maxRttMs")
        private set

    /** Relê os 3 limiares do repositório. */
    suspend fun refreshFrom(repository: CompanySettingsRepository) {
        // If a later read throws, the fields already assigned keep their new values.
        maxSkewSeconds = repository.getInt("clock.maxSkewSeconds")
        maxSampleAgeSeconds = repository.getInt("clock.maxSampleAgeSeconds")
        maxRttMs = repository.getInt("clock.maxRttMs")
    }

    fun resetToDefaults() {
        maxSkewSeconds = catalogDefault("clock.maxSkewSeconds")
        maxSampleAgeSeconds = catalogDefault("clock.maxSampleAgeSeconds")
        maxRttMs = catalogDefault("clock.maxRttMs")
    }

    /**
     * getValue throws for a missing key, which makes the first
     * access to this object fail.
     */
    private fun catalogDefault(key: String): Int =
        CompanySettingsCatalog.INT_DEFAULTS.getValue(key)
}
