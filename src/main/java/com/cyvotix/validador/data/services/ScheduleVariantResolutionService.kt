package com.cyvotix.validador.data.services

import android.util.Log
import com.cyvotix.validador.data.dao.LineHourDao
import com.cyvotix.validador.data.dao.LineHourVariantExceptionDao
import com.cyvotix.validador.data.dao.ServiceVariantDao
import com.cyvotix.validador.data.model.LineHourVariantException
import com.cyvotix.validador.data.model.ServiceVariant
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

/**
 * Resolve qual [ServiceVariant] aplica a uma viagem operada por uma
 * [com.cyvotix.validador.data.model.LineHour].
 *
 * Regras:
 *   - Cancelamento em data específica =
 *     [com.cyvotix.validador.data.model.LineHourVariantException] com
 *     `type = 1` -> viagem não existe ([ScheduleVariantOutcome.Cancelled]).
 *   - Substituição de variante em data específica = `type = 0`.
 *   - Sem exceção na data, vale o `serviceVariantId` da própria LineHour.
 */
class ScheduleVariantResolutionService(
    private val lineHourDao: LineHourDao,
    private val lineHourVariantExceptionDao: LineHourVariantExceptionDao,
    private val serviceVariantDao: ServiceVariantDao,
) {

    companion object {
        private const val TAG = "ScheduleVariantResolution"

        /** Timezone do serviço (America/Sao_Paulo). */
        val BRAZIL_ZONE: ZoneId = ZoneId.of("America/Sao_Paulo")

        /**
         * Extrai a data de calendário LOCAL (America/Sao_Paulo) em formato
         * ISO_LOCAL_DATE ("yyyy-MM-dd") do `scheduledUtcIso` (ISO-8601 UTC,
         * ex: "2026-06-01T20:00:00.000Z").
         */
        fun toLocalDate(scheduledUtcIso: String): String {
            // The exception lookup is keyed by the São Paulo calendar date, so the UTC instant has
            // to be fixed before converting zones.
            val instant = try {
                Instant.parse(scheduledUtcIso)
            } catch (e: DateTimeParseException) {
                // Fallback: parseia como LocalDateTime (sem offset) e
                // assume UTC.
                Log.w(
                    TAG,
                    "toLocalDate: '$scheduledUtcIso' sem offset/'Z' explícito -- assumindo UTC (fallback)",
                )
                LocalDateTime.parse(scheduledUtcIso).toInstant(ZoneOffset.UTC)
            }
            // At an offset of -03:00, an instant at 01:30Z is 22:30 local, so it falls on the
            // previous calendar day, not the UTC day.
            return instant.atZone(BRAZIL_ZONE).format(DateTimeFormatter.ISO_LOCAL_DATE)
        }

        /**
         * Normaliza o sentinela `-1` para `null`: `-1` significa "sem LineHour
         * de origem" e jamais deve virar chave de `getLineHourById`.
         */
        fun normalizeLineHourId(lineHourId: Int?): Int? =
            if (lineHourId == null || lineHourId == -1) null else lineHourId
    }

    /**
     * Resolve o resultado para `(lineHourId, scheduledUtcIso)`, somente leitura.
     *
     * Procura uma `LineHourVariantException` da LineHour na data local de
     * `scheduledUtcIso`:
     * - `type` 0 (substituição): usa `exception.serviceVariantId`.
     * - `type` 1 (cancelamento): [ScheduleVariantOutcome.Cancelled].
     * - outro `type`: tratado como substituição, nunca como cancelamento.
     *
     * Sem exceção, usa `lineHour.serviceVariantId` (pode ser `null`, também
     * quando a LineHour não existe localmente).
     */
    suspend fun resolveOutcomeForLineHour(
        lineHourId: Int,
        scheduledUtcIso: String,
    ): ScheduleVariantOutcome {
        val dateStr = toLocalDate(scheduledUtcIso)
        // The date key is the local date, never the UTC date, so late-evening local trips match
        // exceptions filed for that local day.
        val exception = lineHourVariantExceptionDao.getByLineHourAndDate(lineHourId.toLong(), dateStr)

        // A dated exception takes precedence, and the LineHour itself is never read on this path.
        if (exception != null) {
            return when (exception.type) {
                // Only type 1 cancels; every other value yields a Resolved outcome.
                LineHourVariantException.TYPE_CANCELLATION ->
                    ScheduleVariantOutcome.Cancelled // viagem daquela data NÃO ocorre

                LineHourVariantException.TYPE_SUBSTITUTION ->
                    ScheduleVariantOutcome.Resolved(exception.serviceVariantId)

                else -> {
                    // `type` desconhecido: default seguro é Substituição,
                    // nunca Cancelamento.
                    Log.w(
                        TAG,
                        "resolveOutcomeForLineHour: exceção ${exception.id} da LineHour $lineHourId " +
                            "em $dateStr com type desconhecido (${exception.type}) -- tratando como " +
                            "Substituição (0), NUNCA como Cancelamento",
                    )
                    ScheduleVariantOutcome.Resolved(exception.serviceVariantId)
                }
            }
        }

        // A LineHour missing locally gives Resolved(null), the same result as a LineHour with no
        // variant, never Cancelled.
        val lineHour = lineHourDao.getLineHourById(lineHourId)
        return ScheduleVariantOutcome.Resolved(lineHour?.serviceVariantId)
    }

    /**
     * Resolve o `serviceVariantId` efetivo (ou `null` = viagem cancelada na
     * data, ou sem variante); delega para [resolveOutcomeForLineHour].
     */
    suspend fun resolveVariantForLineHour(
        lineHourId: Int,
        scheduledUtcIso: String,
    ): Long? = when (val outcome = resolveOutcomeForLineHour(lineHourId, scheduledUtcIso)) {
        is ScheduleVariantOutcome.Cancelled -> null
        is ScheduleVariantOutcome.Resolved -> outcome.serviceVariantId
    }

    /**
     * Resolve o `serviceVariantId` efetivo para uma viagem, tolerando
     * `lineHourId = null`/`-1`: com `lineHourId` real, resolve via
     * [resolveVariantForLineHour]; sem ele, usa `explicitServiceVariantId`
     * apenas se pertencer à mesma `lineId`, senão `null`.
     */
    suspend fun resolveForTrip(
        lineId: Int,
        lineHourId: Int?,
        explicitServiceVariantId: Long?,
        scheduledUtcIso: String,
    ): Long? {
        // The -1 sentinel becomes null here, so it never reaches the LineHour lookup.
        val normalizedLineHourId = normalizeLineHourId(lineHourId)
        // With a real LineHour, explicitServiceVariantId is ignored entirely, even if it is
        // non-null.
        if (normalizedLineHourId != null) {
            // (a) LineHour real: resolve via LineHour (com override em
            // lineHourVariantException).
            return resolveVariantForLineHour(normalizedLineHourId, scheduledUtcIso)
        }

        // (b) Sem lineHourId: usa explicitServiceVariantId somente se for
        // variante válida da mesma line; senão, null.
        if (explicitServiceVariantId == null) return null
        // An explicit id is returned only if it exists locally and belongs to lineId, so a variant
        // from another line always yields null.
        return if (validateBelongsToLine(explicitServiceVariantId, lineId)) {
            explicitServiceVariantId
        } else null
    }

    /**
     * Indica se a ServiceVariant `[serviceVariantId]` existe localmente e
     * pertence à `[lineId]` informada.
     */
    suspend fun validateBelongsToLine(serviceVariantId: Long, lineId: Int): Boolean {
        val variant = serviceVariantDao.getById(serviceVariantId)
        // Each rejection is logged separately so the two causes can be told apart.
        if (variant == null) {
            Log.w(TAG, "validateBelongsToLine: ServiceVariant $serviceVariantId não encontrada localmente")
            return false
        }
        if (variant.lineId != lineId.toLong()) {
            Log.w(
                TAG,
                "validateBelongsToLine: ServiceVariant $serviceVariantId pertence à Line ${variant.lineId}, não à Line $lineId",
            )
            return false
        }
        return true
    }
}
