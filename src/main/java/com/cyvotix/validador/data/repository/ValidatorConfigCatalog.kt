/*
 * Holds integer config keys with their allowed range and default: volume accepts 0 through 10 and
 * defaults to 7.
 */
package com.cyvotix.validador.data.repository

import kotlin.ranges.IntRange

object ValidatorConfigCatalog {

    const val VOLUME = "validator.volume"

    const val VOLUME_MIN = 0
    const val VOLUME_MAX = 10

    val INT_RANGES: Map<String, IntRange> = mapOf(
        VOLUME to (VOLUME_MIN..VOLUME_MAX)
    )

    val INT_DEFAULTS: Map<String, Int> = mapOf(
        VOLUME to 7
    )
}
