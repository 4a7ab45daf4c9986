/*
 * The six resource kinds checked for load completion, in evaluation order.
 */
package com.cyvotix.validador.data.model.sync

enum class LoadResource {
    PASSENGERS,
    DRIVERS,
    CONTRACTS,
    LINES,
    LINE_HOURS,
    VEHICLES
}
