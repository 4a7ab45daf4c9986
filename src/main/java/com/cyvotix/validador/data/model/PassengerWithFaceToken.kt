/*
 * Room entity that stores a face token with its hash and a device string for a passenger, each row
 * getting a generated id.
 */
package com.cyvotix.validador.data.model

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Entidade para armazenar faceTokens de passageiros localmente.
 */
@Entity(
    tableName = "PassengersWithFaceToken",
    foreignKeys = [
        ForeignKey(
            entity = Passenger::class,
            parentColumns = ["id"],
            childColumns = ["passengerId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index(value = ["passengerId"])]
)
/**
 * Each row needs an existing Passenger id, and deleting that Passenger deletes its rows; the
 * passengerId index is not unique, so a passenger can have several rows.
 */
data class PassengerWithFaceToken(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val passengerId: Int,
    val faceToken: String,
    val faceTokenHash: String = "",
    val device: String
)
