package com.cyvotix.validador.data.repository

import com.cyvotix.validador.data.dao.OfflineBoardingReadDao
import com.cyvotix.validador.data.model.OfflineBoardingRead
import com.cyvotix.validador.utils.ble.RfidUidConverter
import java.util.UUID
import kotlinx.coroutines.flow.Flow

/**
 * Repositório para gravação idempotente de embarques offline. A gravação é 100% local —
 * estes métodos não dependem de rede.
 *
 * A idempotência fica a cargo da DAO: `insertIfNew` devolve -1 quando a leitura já existia,
 * e a duplicata é descartada. O [uuidProvider] e o [nfcConverter] são injeções para que os
 * testes possam validar a derivação do `request_id` e da conversão NFC sem depender de
 * `UUID.randomUUID()` (não determinística).
 */
class OfflineBoardingReadRepository(
    private val dao: OfflineBoardingReadDao,
    private val uuidProvider: () -> String = { UUID.randomUUID().toString() },
    private val nfcConverter: (String) -> String? = { hex ->
        try { RfidUidConverter.toNfcIdentifier(hex) } catch (_: Exception) { null }
    }
) {

    enum class RecordResult { NEW, DUPLICATE }

    /**
     * Grava uma leitura offline com status "PENDING". Retorna [RecordResult.NEW] quando uma nova
     * linha foi inserida e [RecordResult.DUPLICATE] quando a leitura já existia. Falhas de I/O
     * são propagadas como exceção ao chamador.
     *
     * `nfcIdentifier` é derivado do `uidHex`. Se a conversão falhar, armazena null.
     */
    suspend fun record(
        readerMac: String,
        seq: Long,
        uidHex: String,
        capturedEpoch: Long,
        receivedUtc: String
    ): RecordResult {
        // A new eventUid is generated on every call, so two calls for the same read get different
        // ids. Only the DAO's -1 result marks a repeat. A failed NFC conversion stores null
        // instead of aborting the insert.
        val row = OfflineBoardingRead(
            eventUid       = uuidProvider(),
            readerMac      = readerMac,
            seq            = seq,
            uidHex         = uidHex,
            nfcIdentifier  = nfcConverter(uidHex),
            capturedEpoch  = capturedEpoch,
            receivedUtc    = receivedUtc,
            state          = "PENDING"
        )
        val rowId = dao.insertIfNew(row)
        // -1 means the DAO found the read already stored and inserted nothing; any other row id
        // counts as a new insert.
        return if (rowId == -1L) RecordResult.DUPLICATE else RecordResult.NEW
    }

    fun pendingCountFlow(): Flow<Int> = dao.pendingCountFlow()

    // This literal must match the status that record() writes, or new reads will not be counted as
    // pending.
    suspend fun pendingCount(): Int = dao.countByState("PENDING")

    suspend fun listPending(): List<OfflineBoardingRead> = dao.listPending()
}
