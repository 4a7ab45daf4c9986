/*
 * Plain string constants for journey states, usable as compile-time values.
 */
package com.cyvotix.validador.data.model

object JourneyStatus {
    const val ACTIVE = "ACTIVE"
    const val ENDED = "ENDED"
}
