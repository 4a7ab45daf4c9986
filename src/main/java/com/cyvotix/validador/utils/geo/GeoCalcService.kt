/*
 * Parses text coordinates and computes great-circle distances in meters; distanceToPoint parses a
 * point's strings and feeds them, with a known fix, into the haversine formula, returning null
 * when either coordinate is unusable.
 */
package com.cyvotix.validador.utils.geo

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object GeoCalcService {
    private const val EARTH_RADIUS_METERS = 6_371_000.0

    fun haversineMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        // a is the squared half-chord between the points; c below is the central angle in radians,
        // scaled by the mean Earth radius.
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
            sin(dLng / 2) * sin(dLng / 2)
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return EARTH_RADIUS_METERS * c
    }

    fun parseCoordinate(raw: String?): Double? {
        // A comma is accepted as the decimal separator, so " -23,5 " parses to -23.5; null, blank
        // or non-numeric text gives null.
        val value = raw?.trim()?.replace(',', '.')?.toDoubleOrNull() ?: return null
        // An exact 0.0 counts as absent, like unparseable text.
        if (value == 0.0) return null
        return value
    }

    fun hasValidCoordinates(latitud: String?, longitud: String?): Boolean =
        parseCoordinate(latitud) != null && parseCoordinate(longitud) != null

    fun distanceToPoint(
        fixLat: Double,
        fixLng: Double,
        pointLatitud: String?,
        pointLongitud: String?
    ): Double? {
        val latitud = parseCoordinate(pointLatitud) ?: return null
        val longitud = parseCoordinate(pointLongitud) ?: return null
        return haversineMeters(fixLat, fixLng, latitud, longitud)
    }
}
