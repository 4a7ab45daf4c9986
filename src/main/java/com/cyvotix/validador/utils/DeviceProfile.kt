package com.cyvotix.validador.utils

/**
 * Perfil de hardware do dispositivo onde o app está rodando.
 */
enum class DeviceProfile {
    /**
     * Terminal X05, detectado por [DeviceProfileDetector].
     */
    HF_X05_TERMINAL,

    /**
     * Telefone Android (fallback).
     */
    PHONE,
}
