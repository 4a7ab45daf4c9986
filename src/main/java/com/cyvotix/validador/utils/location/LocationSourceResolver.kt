package com.cyvotix.validador.utils.location

// Resolução pura (sem Android): qual origem usar dado o que a obtenção trouxe.
// Fix atual ⇒ CURRENT_FIX; senão, cache existe ⇒ LAST_KNOWN; sem nenhum dos dois ⇒ ABSENT.
object LocationSourceResolver {
    /**
     * A current fix always wins, even when a cached location also exists.
     */
    fun resolve(hasCurrentFix: Boolean, hasCachedLocation: Boolean): LocationSource = when {
        hasCurrentFix -> LocationSource.CURRENT_FIX
        hasCachedLocation -> LocationSource.LAST_KNOWN
        else -> LocationSource.ABSENT
    }
}
