package com.cyvotix.validador.utils.boarding

/**
 * Estado de ocupacao (embarcados / capacidade conhecida) e de como exibi-lo.
 *
 * - [hasCapacity] - capacidade ainda nao conhecida (ou nao positiva) -> mostra so os embarcados.
 * - [isOverCapacity] - sem capacidade conhecida jamais e sobre-lotado; so "embarcados > capacidade" o promove.
 * - [label] - "embarcados / capacidade" quando [hasCapacity]; senao so a contagem.
 */
data class BoardingOccupancy(val boarded: Int, val capacity: Int?) {

    /** Ha um denominador CONHECIDO (capacity > 0): so entao o display vira "embarcados / capacidade". */
    val hasCapacity: Boolean get() = capacity != null && capacity > 0

    /** Os embarcados ultrapassam a capacidade CONHECIDA -> sobre-lotado. */
    val isOverCapacity: Boolean get() = hasCapacity && boarded > capacity!!

    /** Texto de exibicao da ocupacao. */
    val label: String get() = if (hasCapacity) "$boarded / $capacity" else "$boarded"
}
