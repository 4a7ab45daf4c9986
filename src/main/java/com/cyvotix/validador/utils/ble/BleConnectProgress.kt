package com.cyvotix.validador.utils.ble

/**
 * Progresso da conexão. [attempt] é a tentativa atual; [of] é o
 * total de tentativas (para o texto “tentativa N de M”).
 */
data class BleConnectProgress(val attempt: Int, val of: Int)
