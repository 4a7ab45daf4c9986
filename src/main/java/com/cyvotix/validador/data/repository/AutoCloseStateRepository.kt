/*
 * Delegates saving (as an upsert), reading and deleting of auto-close state, each keyed by mobile
 * trip id, straight to the DAO.
 */
package com.cyvotix.validador.data.repository

import com.cyvotix.validador.data.dao.AutoCloseStateDao
import com.cyvotix.validador.data.model.AutoCloseState

class AutoCloseStateRepository(private val dao: AutoCloseStateDao) {

    suspend fun save(state: AutoCloseState) {
        dao.upsert(state)
    }

    suspend fun getByTrip(mobileTripId: Int): AutoCloseState? = dao.getByTrip(mobileTripId)

    suspend fun clear(mobileTripId: Int) {
        dao.deleteByTrip(mobileTripId)
    }
}
