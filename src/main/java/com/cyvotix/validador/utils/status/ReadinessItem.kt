package com.cyvotix.validador.utils.status

/** Itens avaliados pelo Readiness Gate. */
enum class ReadinessItem { BLUETOOTH, BLE_READER, GPS, NETWORK }
