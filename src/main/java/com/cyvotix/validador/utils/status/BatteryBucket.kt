package com.cyvotix.validador.utils.status

/**
 * Faixas de nivel da bateria.
 */
enum class BatteryBucket { FULL, HIGH, MEDIUM, LOW }
