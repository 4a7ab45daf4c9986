/*
 * Version policy flags and optional threshold strings; flags default to false, strings to null.
 */
package com.cyvotix.validador.data.model.sync

data class HeartbeatVersionPolicy(
    val belowSoft: Boolean = false,
    val belowHard: Boolean = false,
    val syncBlocked: Boolean = false,
    val updateRequired: Boolean = false,
    val graceExpiresUtc: String? = null,
    val minVersionSoft: String? = null,
    val minVersionHard: String? = null
)
