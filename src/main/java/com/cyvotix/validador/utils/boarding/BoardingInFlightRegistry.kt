package com.cyvotix.validador.utils.boarding

import java.util.concurrent.ConcurrentHashMap

/**
 * Registro de embarques em andamento por (passageiro, viagem): evita registrar o
 * mesmo embarque enquanto um anterior ainda está em execução. Vive apenas em memória.
 */
internal class BoardingInFlightRegistry {
    /**
     * The concurrent key set lets several threads mark, check and clear without external locking.
     */
    private val inFlight: MutableSet<Long> = ConcurrentHashMap.newKeySet()

    fun isInFlight(passengerId: Int, mobileTripId: Int): Boolean =
        inFlight.contains(key(passengerId, mobileTripId))

    /** Marca o embarque como em andamento. */
    fun markStarted(passengerId: Int, mobileTripId: Int) {
        inFlight.add(key(passengerId, mobileTripId))
    }

    fun markFinished(passengerId: Int, mobileTripId: Int) {
        inFlight.remove(key(passengerId, mobileTripId))
    }

    fun size(): Int = inFlight.size

    /**
     * passengerId goes in the high 32 bits and mobileTripId in the low 32. The mask stops a
     * negative trip id from sign-extending over the passenger bits: (1, -1) gives
     * 0x00000001FFFFFFFF. Every pair maps to a distinct key.
     */
    private fun key(passengerId: Int, mobileTripId: Int): Long =
        (passengerId.toLong() shl 32) or (mobileTripId.toLong() and 0xFFFFFFFFL)
}
