/*
 * Room entity for a row in Passengers, keyed by an Int id the caller supplies; every field except
 * id, fullName and enableFacial may be null.
 */
package com.cyvotix.validador.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Passengers")
data class Passenger(
    @PrimaryKey
    val id: Int,
    val fullName: String,
    val nickName: String?,
    val extraInfos: String?,
    val registration: String?,      // Matrícula
    val nfcIdentifier: String?,
    val contractId: Int?,
    val photoUrl: String?,
    val status: Int?,
    val comments: String?,
    val createDate: String?,
    val updateDate: String?,
    val deleteDate: String?,
    val enableFacial: Boolean
)
