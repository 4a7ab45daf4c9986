package com.cyvotix.validador.utils.journey

/** Disponibilidade da ação "Encerrar Jornada". */
enum class EndJourneyAvailability {
    /** Sem jornada ativa: ação não aparece no menu. */
    HIDDEN,
    /** Existe viagem aberta: ação visível, mas bloqueada. */
    BLOCKED_OPEN_TRIP,
    /** Jornada ativa sem viagem aberta: ação habilitada. */
    AVAILABLE
}
