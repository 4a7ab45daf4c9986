/*
 * String values stored in OfflineBoardingRead.state, which defaults to PENDING.
 */
package com.cyvotix.validador.data.model

/** Estados de uma [OfflineBoardingRead]. */
object OfflineReadState {
    const val PENDING = "PENDING"
    const val CONFIRMED = "CONFIRMED"
    const val DISCARDED = "DISCARDED"
}
