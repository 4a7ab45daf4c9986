package com.cyvotix.validador.utils.status

/**
 * Converte o percentual da bateria na faixa correspondente.
 *
 * Faixas (inclusivas):
 *  - 80-100%  FULL
 *  - 50-79%   HIGH
 *  - 20-49%   MEDIUM
 *  - 0-19%    LOW
 */
object BatteryLevelResolver {

    /**
     * Input is clamped first, so negative values give LOW and values above 100 give FULL.
     */
    fun bucket(percent: Int): BatteryBucket = when (percent.coerceIn(0, 100)) {
        in 80..100 -> BatteryBucket.FULL
        in 50..79 -> BatteryBucket.HIGH
        in 20..49 -> BatteryBucket.MEDIUM
        else -> BatteryBucket.LOW
    }

    /**
     * Clamps once so the stored percent and its bucket always agree.
     */
    fun status(percent: Int, charging: Boolean): BatteryStatus {
        val clamped = percent.coerceIn(0, 100)
        return BatteryStatus(clamped, charging, bucket(clamped))
    }
}
