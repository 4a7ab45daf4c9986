package com.cyvotix.validador.utils.autoclose

import android.util.Log
import com.cyvotix.validador.data.model.InterestPoint
import com.cyvotix.validador.data.model.Trip
import com.cyvotix.validador.data.model.VariantStop
import com.cyvotix.validador.data.model.VariantVersion
import com.cyvotix.validador.data.repository.InterestPointRepository
import com.cyvotix.validador.data.repository.ServiceVariantRepository
import com.cyvotix.validador.utils.geo.GeoCalcService
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeParseException

/**
 * Resolve o **alvo de chegada** de uma viagem -- a coordenada do terminal final.
 * Hierarquia de fontes:
 *
 * 1. **Vigente + VariantStop com CanDisembark** (caminho preferido): a versao
 *    da variante vigente a `trip.startTripGmt` (via `ServiceVariantRepository`), e o
 *    ponto de maior `order` entre os VariantStops com `canDisembark = true`.
 * 2. **Fallback** (viagem sem `serviceVariantId`): ponto nao-auxiliar de MAIOR
 *    `order` da linha.
 *
 * **Inerte, nunca crash.** Se nenhum caminho resolver, devolve `null`.
 *
 * Coordenadas passam pelo `parseCoordinate` do `GeoCalcService`.
 */
class ArrivalTargetResolver(
    private val serviceVariantRepository: ServiceVariantRepository,
    private val interestPointRepository: InterestPointRepository,
) {

    /**
     * Resolve o alvo de chegada, ou null (inerte) se nenhuma fonte produz coordenada.
     */
    suspend fun resolve(trip: Trip): ArrivalTarget? {
        val variantId = trip.serviceVariantId
        // A trip with a variant never falls back to the line. If the variant path yields null,
        // resolve returns null.
        if (variantId != null) {
            return resolveFromVariant(variantId, trip.startTripGmt)
        }
        // Sem variante: fallback pelo ponto de maior order da linha da viagem.
        val lineId = trip.lineId
        if (lineId == null) {
            Log.w(TAG, "resolve: viagem ${trip.mobileTripId} sem lineId e sem variante -- feature inerte")
            return null
        }
        return resolveFromLineFallback(lineId)
    }

    private suspend fun resolveFromVariant(serviceVariantId: Long, startTripGmt: String?): ArrivalTarget? {
        val versions = serviceVariantRepository.getVersionsByServiceVariantId(serviceVariantId)
        if (versions.isEmpty()) {
            Log.w(TAG, "resolveFromVariant: variante $serviceVariantId sem versões locais -- inerte")
            return null
        }
        // A missing or unparseable trip start means the version in force right now is chosen.
        val at = parseInstant(startTripGmt) ?: Instant.now()
        val effective = pickEffectiveVersion(versions, at)
        if (effective == null) {
            Log.w(TAG, "resolveFromVariant: variante $serviceVariantId sem versão vigente em $at -- inerte")
            return null
        }
        val stops = serviceVariantRepository.getStopsByVariantVersionId(effective.id)
        // Only canDisembark stops count, and the highest order wins. On equal order, maxByOrNull
        // keeps the first one listed.
        val terminal = stops
            .filter { it.canDisembark }
            .maxByOrNull { it.order }
        if (terminal == null) {
            Log.w(TAG,
                "resolveFromVariant: versão ${effective.id} sem VariantStop com CanDisembark -- inerte")
            return null
        }
        val point = interestPointRepository.getPointById(terminal.interestPointId.toInt())
        // A point not found gives null here, which ends in the same inert return as a bad
        // coordinate.
        val lat = GeoCalcService.parseCoordinate(point?.latitud)
        val lng = GeoCalcService.parseCoordinate(point?.longitud)
        if (lat == null || lng == null) {
            Log.w(TAG,
                "resolveFromVariant: ponto final ${terminal.interestPointId} sem coordenada válida -- inerte")
            return null
        }
        return ArrivalTarget(lat, lng, terminal.interestPointId, ArrivalTarget.SOURCE_VARIANT_LAST_STOP)
    }

    private suspend fun resolveFromLineFallback(lineId: Int): ArrivalTarget? {
        val points = interestPointRepository.getValidPointsForGeocalc(lineId)
        val terminal = points
            .filter { it.isAuxiliar != true }
            .maxByOrNull { it.order }
        if (terminal == null) {
            Log.w(TAG, "resolveFromLineFallback: linha $lineId sem ponto não-auxiliar com coords -- inerte")
            return null
        }
        // Unlike the variant path, an unparseable coordinate here returns null without logging.
        val lat = GeoCalcService.parseCoordinate(terminal.latitud) ?: return null
        val lng = GeoCalcService.parseCoordinate(terminal.longitud) ?: return null
        return ArrivalTarget(lat, lng, terminal.id.toLong(), ArrivalTarget.SOURCE_LINE_FALLBACK)
    }

    companion object {
        private const val TAG = "ArrivalTargetResolver"

        /**
         * Versao com `effectiveStart <= at` e `(effectiveEnd == null OU effectiveEnd > at)`,
         * escolhida pela `effectiveStart` mais recente. Versoes com `effectiveStart`
         * invalida ficam de fora dos candidatos.
         */
        internal fun pickEffectiveVersion(versions: List<VariantVersion>, at: Instant): VariantVersion? =
            versions
                .mapNotNull { version ->
                    val start = parseInstant(version.effectiveStart) ?: return@mapNotNull null
                    // An end that fails to parse becomes null, so that version counts as
                    // open-ended.
                    val end = version.effectiveEnd?.let { parseInstant(it) }
                    // Start is inclusive and end is exclusive. At exactly a version's end instant
                    // it is no longer in force, so a successor starting then takes over.
                    val vigente = start <= at && (end == null || end > at)
                    if (vigente) version to start else null
                }
                .maxByOrNull { (_, start) -> start }
                ?.first

        /**
         * ISO-8601 tolerante a dois formatos: `Instant.parse` para ISO com
         * offset/Z; `LocalDateTime.parse` para ISO sem offset (assumido UTC).
         * Null para vazio/malformado.
         */
        internal fun parseInstant(iso: String?): Instant? {
            if (iso.isNullOrBlank()) return null
            return try {
                // Instant.parse needs an offset or Z. Text without one throws and falls through to
                // the second attempt.
                Instant.parse(iso)
            } catch (_: DateTimeParseException) {
                try {
                    // Text without an offset is read as UTC, not as the device's local time.
                    LocalDateTime.parse(iso).toInstant(ZoneOffset.UTC)
                } catch (_: DateTimeParseException) {
                    null
                }
            }
        }
    }
}
