/*
 * Record counts for each entity from the load manifest, plus the time it was generated as a raw
 * string.
 */
package com.cyvotix.validador.data.remote

data class LoadManifestResponse(
    val passengers: Int,
    val drivers: Int,
    val contracts: Int,
    val lines: Int,
    val lineHours: Int,
    val vehicles: Int,
    val generatedAt: String
)
