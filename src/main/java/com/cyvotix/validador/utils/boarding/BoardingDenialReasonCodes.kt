package com.cyvotix.validador.utils.boarding

import com.cyvotix.validador.utils.enums.PassengerStatus

/**
 * Códigos estáveis de motivo de negativa de embarque, centralizados para evitar
 * string mágica espalhada.
 */
internal object BoardingDenialReasonCodes {
    /**
     * These strings are what gets persisted as reason codes, so changing a value changes the
     * stored data.
     */
    const val NAO_CADASTRADO = "NAO_CADASTRADO"
    const val SEM_VIAGEM_ABERTA = "SEM_VIAGEM_ABERTA"
    const val PASSAGEIRO_INATIVO = "PASSAGEIRO_INATIVO"
    const val BLOCO_DIVERGENTE = "BLOCO_DIVERGENTE"
    const val LOTACAO = "LOTACAO"
    const val CONTRATO_DIVERGENTE = "CONTRATO_DIVERGENTE"
    const val OUTRO = "OUTRO"

    /** Mapeia o status atual do passageiro para o motivo de negativa operacional. */
    fun forPassengerStatus(statusCode: Int?): String =
        if (PassengerStatus.fromCode(statusCode) == PassengerStatus.INACTIVE) {
            // Only INACTIVE gets a specific code. Every other fromCode result falls to OUTRO.
            PASSAGEIRO_INATIVO
        } else {
            OUTRO
        }
}
