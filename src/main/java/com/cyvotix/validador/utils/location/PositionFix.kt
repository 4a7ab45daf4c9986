package com.cyvotix.validador.utils.location

// Fix de posição como valor puro, sem tipos do Android.
data class PositionFix(
    val lat: Double,
    val lng: Double,
    val accuracyMeters: Float,
    val speedMps: Float?,
    val timestampMillis: Long,
    val elapsedRealtimeMillis: Long,
    val quality: FixQuality
)
