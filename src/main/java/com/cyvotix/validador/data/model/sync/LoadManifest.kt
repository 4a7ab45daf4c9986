/*
 * Expected count per resource, plus the manifest's generation timestamp string.
 */
package com.cyvotix.validador.data.model.sync

data class LoadManifest(
    val passengers: Int,
    val drivers: Int,
    val contracts: Int,
    val lines: Int,
    val lineHours: Int,
    val vehicles: Int,
    val generatedAt: String
)
