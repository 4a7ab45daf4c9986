package com.cyvotix.validador.utils.location

// Origem da coordenada.
enum class LocationSource { CURRENT_FIX, LAST_KNOWN, ABSENT }
