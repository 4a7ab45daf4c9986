/*
 * Holds one typed string value for a contract; only area may be null.
 */
package com.cyvotix.validador.data.model.sync

data class ContractConfigurationDto(
    val id: String,
    val contractId: Int,
    val type: String,
    val value: String,
    val area: String?
)
