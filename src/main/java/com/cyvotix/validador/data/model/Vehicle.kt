package com.cyvotix.validador.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Vehicles")
data class Vehicle( // Campos da tabela vehicle
    @PrimaryKey val id: Int,
    val plate: String,
    val identifier: String?,
    val manufactureYear: Int?,
    // Capacidade de passageiros do veículo; pode ser nula.
    val paxCapacity: Int? = null,
    val createDate: String?,
    val updateDate: String?,
    val deleteDate: String?,
)
