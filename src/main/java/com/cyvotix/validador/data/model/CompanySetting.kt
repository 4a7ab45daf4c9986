package com.cyvotix.validador.data.model

/**
 * Data class, so equality and copy() cover all three fields, including updatedAt.
 */
data class CompanySetting(
    val key: String,
    val value: String,
    val updatedAt: String
)
