package com.cyvotix.validador.utils.enums

/** Status do passageiro, identificado por [code]. */
enum class PassengerStatus(val code: Int) {
    /**
     * fromCode matches stored codes against these values, so changing one changes how existing
     * codes decode.
     */
    INACTIVE(0),
    ACTIVE(1),
    WARNING(2),
    NOT_ALLOWED(3);

    companion object {
        /** Códigos desconhecidos tratados como [NOT_ALLOWED] (fail-closed). */
        fun fromCode(code: Int?): PassengerStatus =
            entries.firstOrNull { it.code == code } ?: NOT_ALLOWED
    }
}
