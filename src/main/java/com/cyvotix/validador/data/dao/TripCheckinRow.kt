package com.cyvotix.validador.data.dao

// Projeção leve dos check-ins de uma viagem (só as colunas necessárias)
data class TripCheckinRow(
    val passengerId: Int?,
    val passengerName: String?,
    val nfcIdentifier: String?,
    val statusId: Int,
    val dateTime: String
)
