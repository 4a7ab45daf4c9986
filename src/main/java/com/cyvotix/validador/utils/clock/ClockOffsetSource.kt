package com.cyvotix.validador.utils.clock

/**
 * These strings are persisted as the sample source, so renaming them breaks comparison with saved
 * samples.
 */
object ClockOffsetSource {
    /** Derivada do header `Date` de uma resposta HTTP. */
    const val HTTP_DATE = "HTTP_DATE"

    /** Derivada do heartbeat (prevalece sobre [HTTP_DATE]). */
    const val HEARTBEAT = "HEARTBEAT"
}
