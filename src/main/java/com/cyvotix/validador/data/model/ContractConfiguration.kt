package com.cyvotix.validador.data.model

/**
 * id is a String while contractId is Int; value stays raw text.
 */
data class ContractConfiguration(
    val id: String,
    val contractId: Int,
    val type: String,
    val value: String,
    val area: String?,
    val updatedAt: String
)
