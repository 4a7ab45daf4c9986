package com.cyvotix.validador.utils.status

/**
 * Estado de um indicador de status.
 */
enum class IndicatorState { OK, WARNING;

    companion object {
        /**
         * Any failed check maps to WARNING; there is no third state.
         */
        fun of(ok: Boolean): IndicatorState = if (ok) OK else WARNING
    }
}
