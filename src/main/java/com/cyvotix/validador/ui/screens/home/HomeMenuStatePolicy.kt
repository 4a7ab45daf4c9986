package com.cyvotix.validador.ui.screens.home

/**
 * Fonte única de verdade para decidir quais botões do Menu Principal
 * devem estar habilitados, com base no estado atual da navegação:
 * - Há uma jornada ativa no banco?
 * - O usuário está no meio de uma viagem?
 *
 * Esta policy:
 * - É uma `object` pura (idiomático Kotlin para utilitário sem estado interno);
 * - NÃO faz chamadas Android;
 * - NÃO faz I/O;
 * - APENAS decide o estado dos botões.
 */
object HomeMenuStatePolicy {

    /** Modo atual do botão primário de viagem (Abrir Viagem / Voltar a Bordar). */
    enum class TripButtonMode {
        OPEN_TRIP,
        RETURN_TO_BOARDING
    }

    /**
     * Estado dos botões do Menu Principal.
     *
     * O `tripButtonMode` decide qual fluxo será
     * executado quando o botão de viagem for clicado.
     */
    data class MenuState(
        val gradeEnabled: Boolean,
        val abrirViagemEnabled: Boolean,
        val tripButtonMode: TripButtonMode,
        val trocarContratoEnabled: Boolean,
        val configuracoesEnabled: Boolean,
        val fecharViagemEnabled: Boolean,
        val encerrarJornadaEnabled: Boolean
    )

    /**
     * Calcula o estado dos botões do Menu Principal.
     *
     * @param hasActiveJourney se há uma jornada ativa no banco.
     * @param hasOpenTrip      se o usuário está no meio de uma viagem.
     */
    fun state(hasActiveJourney: Boolean, hasOpenTrip: Boolean): MenuState {
        // Trocar Contrato só com jornada ativa e fora da viagem.
        val trocarEnabled = !hasOpenTrip && hasActiveJourney
        /**
         * abrirViagemEnabled is always true; tripButtonMode decides which flow that button runs.
         * For example, with no active journey but an open trip, the button returns to boarding,
         * Fechar Viagem is enabled, and both Trocar Contrato and Encerrar Jornada are disabled.
         */
        return MenuState(
            gradeEnabled = true,
            abrirViagemEnabled = true,
            // O MODO muda com o estado: fora da viagem → Abrir Viagem;
            // no meio da viagem → Voltar a Bordar.
            tripButtonMode = if (hasOpenTrip) TripButtonMode.RETURN_TO_BOARDING
                              else TripButtonMode.OPEN_TRIP,
            trocarContratoEnabled = trocarEnabled,
            configuracoesEnabled = true,
            // Fechar Viagem só faz sentido se há uma viagem no meio;
            // fora da viagem, "Fechar Viagem" é desabilitado.
            fecharViagemEnabled = hasOpenTrip,
            // Encerrar Jornada só disponível fora da viagem E com jornada
            // ativa (a jornada existe e pode ser encerrada).
            encerrarJornadaEnabled = !hasOpenTrip && hasActiveJourney
        )
    }
}
