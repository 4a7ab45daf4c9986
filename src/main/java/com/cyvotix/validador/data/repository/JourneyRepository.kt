package com.cyvotix.validador.data.repository

import com.cyvotix.validador.data.dao.JourneyDao
import com.cyvotix.validador.data.model.Journey

/**
 * Repositório das jornadas. Orquestra o DAO e a regra de expiração. O "agora" (UTC e data
 * local) é informado pelo chamador.
 */
class JourneyRepository(private val dao: JourneyDao) {

    suspend fun getActiveJourney(): Journey? = dao.getActiveJourney()

    suspend fun getById(id: Long): Journey? = dao.getById(id)

    /**
     * Inicia uma nova jornada. Nunca deve haver mais de uma ACTIVE —
     * encerra qualquer ACTIVE remanescente antes de inserir ("fecha a anterior com o início da
     * nova"). O identificador é gerado pelo banco (id local).
     */
    suspend fun startJourney(journey: Journey): Journey {
        // Close any ACTIVE journey first, using the new start time as its end, so at most one
        // stays ACTIVE.
        dao.endAllActive("MANUAL", journey.startedAtUtc)
        // Id 0 lets the database assign one; end fields and status are reset whatever the caller
        // passed.
        val toInsert = journey.copy(id = 0L, endedAtUtc = null, endReason = null, status = "ACTIVE")
        val newId = dao.insert(toInsert)
        // The returned journey carries the generated id; the argument still has its original id.
        return toInsert.copy(id = newId)
    }

    /** Encerra a jornada atual manualmente: reason = MANUAL. */
    suspend fun endJourneyManually(journeyId: Long, endedAtUtc: String) {
        dao.endJourney(journeyId, "MANUAL", endedAtUtc)
    }

    /**
     * Atualiza o contrato de uma jornada ACTIVE pelo id.
     * Retorna true se alguma jornada foi atualizada.
     */
    suspend fun updateActiveJourneyContract(
        journeyId: Long,
        contractId: Long,
        contractName: String,
    ): Boolean = dao.updateContract(journeyId, contractId, contractName) > 0

    /** Expira a jornada informada com o motivo DAY_ROLLOVER. */
    suspend fun expireJourney(journeyId: Long, endedAtUtc: String) {
        dao.endJourney(journeyId, "DAY_ROLLOVER", endedAtUtc)
    }

    /**
     * Aplica o rollover sob demanda: se a jornada ACTIVE é de um dia local já passado e não há
     * viagem aberta, encerra-a com DAY_ROLLOVER. Retorna true quando expirou alguma jornada.
     */
    suspend fun expireActiveIfRolledOver(
        todayLocalDate: String,
        hasOpenTrip: Boolean,
        endedAtUtc: String,
    ): Boolean {
        // No ACTIVE journey means nothing to expire.
        val active = dao.getActiveJourney() ?: return false
        // An open trip keeps a past-day journey ACTIVE; a later call expires it once no trip is
        // open.
        return if (JourneyExpiration.shouldExpire(active, todayLocalDate, hasOpenTrip)) {
            dao.endJourney(active.id, "DAY_ROLLOVER", endedAtUtc)
            true
        } else {
            false
        }
    }
}
