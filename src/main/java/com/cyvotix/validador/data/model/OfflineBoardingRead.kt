package com.cyvotix.validador.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leitura de cartão capturada offline por um reader. Nasce com
 * [reconciledTripId]=null e [state]=[OfflineReadState.PENDING].
 */
@Entity(tableName = "OfflineBoardingRead")
data class OfflineBoardingRead(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    // Identificador do evento de captura.
    val eventUid: String,

    // MAC do reader que detectou o cartão.
    val readerMac: String,

    // Sequência da leitura no reader.
    val seq: Long,

    // UID do cartão em hex.
    val uidHex: String,

    // Identificador NFC do passageiro, se houver.
    val nfcIdentifier: String? = null,

    // Epoch da captura no reader.
    val capturedEpoch: Long = 0L,

    // Hora de recepção (UTC).
    val receivedUtc: String,

    // Estado da leitura, um de [OfflineReadState].
    val state: String = OfflineReadState.PENDING,

    // trip_id associado ao reconciliar a leitura.
    val reconciledTripId: Long? = null,

    // Quando esta leitura foi enviada.
    val sentAt: String? = null
)
