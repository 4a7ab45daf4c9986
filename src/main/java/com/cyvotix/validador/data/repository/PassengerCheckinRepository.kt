/*
 * Gives callers one entry point to stored check-ins. Every method passes its arguments straight to
 * the DAO: Flow results let screens observe changes, and suspend calls handle one-off reads and
 * writes. The three boarding queries all pass the same status list, so the existence check, the
 * live count and the one-shot count for a trip agree on what counts as boarded.
 */
package com.cyvotix.validador.data.repository

import com.cyvotix.validador.data.dao.PassengerCheckinDao
import com.cyvotix.validador.data.model.PassengerCheckin
import com.cyvotix.validador.utils.enums.PassengerStatus
import kotlinx.coroutines.flow.Flow

/**
 * Repositório de embarques. As operações simples delegam ao [PassengerCheckinDao]; as de
 * deduplicação usam o conjunto de status considerados "embarque registrado" (ver
 * [BOARDED_STATUS_IDS]).
 */
class PassengerCheckinRepository(
    private val checkinDao: PassengerCheckinDao
) {

    /**
     * The list goes to the DAO as a query argument, so adding or removing a status code here
     * changes every boarding check below at once.
     */
    companion object {
        /** Status considerados embarque registrado (ativo / com aviso). */
        val BOARDED_STATUS_IDS = listOf(PassengerStatus.ACTIVE.code, PassengerStatus.WARNING.code)
    }

    fun getAllCheckins(): Flow<List<PassengerCheckin>> = checkinDao.getAllCheckins()

    fun getCheckinsByTrip(tripId: Int): Flow<List<PassengerCheckin>> =
        checkinDao.getCheckinsByTrip(tripId)

    suspend fun insertCheckin(checkin: PassengerCheckin) { checkinDao.insert(checkin) }

    suspend fun updateCheckin(checkin: PassengerCheckin) { checkinDao.update(checkin) }

    suspend fun deleteCheckin(checkin: PassengerCheckin) { checkinDao.delete(checkin) }

    suspend fun deleteCheckinsByIds(ids: List<Int>) { checkinDao.deleteCheckinsByIds(ids) }

    suspend fun getCheckinById(id: Int): PassengerCheckin? = checkinDao.getCheckinById(id)

    suspend fun countAll(): Int = checkinDao.countAll()

    /**
     * These three queries key the trip by mobileTripId, while getCheckinsByTrip takes a tripId, so
     * callers must pass the matching kind of id.
     */
    suspend fun hasBoardingForPassengerInTrip(passengerId: Int, mobileTripId: Int): Boolean =
        checkinDao.existsBoardingForPassengerInTrip(passengerId, mobileTripId, BOARDED_STATUS_IDS)

    fun observeBoardedCountByTrip(mobileTripId: Int): Flow<Int> =
        checkinDao.observeBoardedCountByTrip(mobileTripId, BOARDED_STATUS_IDS)

    suspend fun countBoardedByTrip(mobileTripId: Int): Int =
        checkinDao.countBoardedByTrip(mobileTripId, BOARDED_STATUS_IDS)
}
