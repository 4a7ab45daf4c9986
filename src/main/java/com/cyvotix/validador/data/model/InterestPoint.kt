package com.cyvotix.validador.data.model

/**
 * order is a Double and may be fractional; latitud and longitud stay nullable strings.
 */
data class InterestPoint(
    val id: Int,
    val lineId: Int,
    val title: String?,
    val description: String?,
    val photoUrl: String?,
    val order: Double,
    val latitud: String?,
    val longitud: String?,
    val isAuxiliar: Boolean,
    val radius: Int
)
