/*
 * Plain string constants for journey end reasons, usable as compile-time values.
 */
package com.cyvotix.validador.data.model

object JourneyEndReason {
    const val DAY_ROLLOVER = "DAY_ROLLOVER"
    const val MANUAL = "MANUAL"
}
