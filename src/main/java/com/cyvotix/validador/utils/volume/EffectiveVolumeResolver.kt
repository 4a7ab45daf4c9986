/*
 * Derives an effective volume from a contract value and an optional local override, clamped to
 * 0..10.
 */
package com.cyvotix.validador.utils.volume

object EffectiveVolumeResolver {
    fun resolve(
        contractVolume: Int,
        localOverride: Int?
    ): Int {
        val base = when {
            // A contract volume of zero beats any local override.
            contractVolume == 0 -> 0
            localOverride != null -> localOverride
            else -> contractVolume
        }
        return base.coerceIn(0, 10)
    }
}
