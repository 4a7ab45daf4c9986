package com.cyvotix.validador.utils.status

/**
 * Estado dos requisitos do aparelho para abrir a viagem.
 */
data class DeviceReadiness(
    val bluetoothEnabled: Boolean,
    val bleReaderConnected: Boolean,
    val gpsEnabled: Boolean,
    val networkAvailable: Boolean,
)
