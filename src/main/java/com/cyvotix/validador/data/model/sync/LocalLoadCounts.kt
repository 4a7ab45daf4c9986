/*
 * Groups six local counts, one for each loaded resource kind.
 */
package com.cyvotix.validador.data.model.sync

data class LocalLoadCounts(
    val passengers: Int,
    val drivers: Int,
    val contracts: Int,
    val lines: Int,
    val lineHours: Int,
    val vehicles: Int
)
