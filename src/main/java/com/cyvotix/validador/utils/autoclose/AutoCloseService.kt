package com.cyvotix.validador.utils.autoclose

import android.util.Log
import com.cyvotix.validador.data.model.AutoCloseState
import com.cyvotix.validador.data.repository.AutoCloseEventRepository
import com.cyvotix.validador.data.repository.AutoCloseStateRepository
import com.cyvotix.validador.data.repository.TripRepository
import com.cyvotix.validador.utils.DateTimeHelper
import com.cyvotix.validador.utils.geo.GeoCalcService
import com.cyvotix.validador.utils.location.FixQuality
import com.cyvotix.validador.utils.location.PositionFix
import com.google.gson.Gson

/**
 * Máquina de estados do fechamento automático por proximidade ao destino.
 *
 * Recebe fixes de posição e decide a entrada/saída qualificadas e a confirmação de
 * chegada. O destino é resolvido uma vez por sessão pelo [ArrivalTargetResolver];
 * sem destino resolvido a feature fica INERTE (sem erro).
 *
 * - [onFix] avalia as transições e, ao confirmar a chegada, chama [CountdownStarter].
 * - [onGap] zera os timers de entrada/saída e congela (frozen=true).
 *
 * Modo sombra (`shadowMode` ou feature desabilitada): registra `SHADOW_WOULD_CLOSE` e
 * NÃO abre o countdown.
 */
class AutoCloseService(
    private val stateRepository: AutoCloseStateRepository,
    private val eventRepository: AutoCloseEventRepository,
    private val tripRepository: TripRepository,
    private val arrivalTargetResolver: ArrivalTargetResolver,
    private val countdownStarter: CountdownStarter,
    private val gson: Gson = Gson(),
    private val clock: () -> String = { DateTimeHelper.getCurrentIsoUtcDateTime() }
) {

    companion object {
        private const val TAG = "AutoCloseService"

        const val PHASE_IDLE = "IDLE"
        const val PHASE_INERT = "INERT"
        const val PHASE_ARRIVAL_CANDIDATE = "ARRIVAL_CANDIDATE"
        const val PHASE_TRIGGERED = "TRIGGERED"

        /** Velocidade (m/s) abaixo da qual o fix é considerado parado. */
        const val STOPPED_SPEED_MPS = 0.8333333333333333

        /** Permanência mínima dentro do raio para qualificar a entrada (anti-blip). */
        const val ENTRY_MIN_DWELL_MS = 10_000L

        /** Leituras válidas dentro do raio para qualificar a entrada. */
        const val ENTRY_MIN_CONSECUTIVE_FIXES = 3

        /** Múltiplo do dwell para fallback de estadia estendida (~5 min com dwell=100 s). */
        const val EXTENDED_STAY_FACTOR = 3
    }

    private class Session(
        val mobileTripId: Int,
        val androidId: String?,
        val params: AutoCloseParameters,
        val target: ArrivalTarget?,
        var baseState: AutoCloseState?,
        var phase: String,
        /** Instante (epoch ms) de início da viagem; `null` se indeterminado (inerte). */
        val tripStartMillis: Long?
    ) {
        var frozen: Boolean = false

        /** Dentro do raio de forma qualificada (após entrada-qualificada). */
        var qualifiedEntry: Boolean = false

        /** Trigger já consumido no ciclo atual de entrada→saída. */
        var triggerConsumedThisCycle: Boolean = false

        // --- contadores de fragilidade da entrada ---
        var consecutiveInRadius: Int = 0
        var firstInRadiusElapsed: Long? = null
        var inRadiusSinceElapsed: Long? = null
        var dwellStartElapsed: Long? = null

        // --- contadores de fragilidade da saída ---
        var consecutiveOutside: Int = 0
        var firstOutsideElapsed: Long? = null
    }

    private var session: Session? = null

    fun currentPhase(): String? = session?.phase

    /**
     * Inicia o serviço para a viagem ativa. Lê o snapshot de parâmetros persistido no
     * estado da viagem. Sem snapshot válido ou sem destino resolvido, a feature fica
     * inerte (sem erro). Restaura a fase persistida e o congelamento.
     */
    suspend fun begin(mobileTripId: Int, androidId: String?) {
        val persisted = stateRepository.getByTrip(mobileTripId)
        val params = parseParams(persisted?.parametersSnapshot)
        if (params == null) {
            Log.w(TAG, "begin: viagem $mobileTripId sem snapshot de parâmetros -- feature inativa")
            session = null
            return
        }

        val trip = tripRepository.getTripById(mobileTripId)
        if (trip == null) {
            Log.w(TAG, "begin: viagem $mobileTripId não encontrada -- feature inativa")
            session = null
            return
        }
        val target: ArrivalTarget? = arrivalTargetResolver.resolve(trip)

        if (target == null) {
            // Already persisted as INERT, so FEATURE_INERT is not recorded again on each begin.
            if (persisted?.phase == PHASE_INERT) {
                session = Session(mobileTripId, androidId, params, target = null,
                    baseState = persisted, phase = PHASE_INERT, tripStartMillis = null)
                return
            }
            recordEvent(mobileTripId, androidId, "FEATURE_INERT", null, null)
            persist(mobileTripId, persisted, phase = PHASE_INERT, frozen = false)
            session = Session(mobileTripId, androidId, params, target = null,
                baseState = persisted, phase = PHASE_INERT, tripStartMillis = null)
            return
        }

        // Any other persisted phase, including INERT once a target resolves, restarts as IDLE.
        val phase = when (persisted?.phase) {
            PHASE_ARRIVAL_CANDIDATE -> PHASE_ARRIVAL_CANDIDATE
            PHASE_TRIGGERED -> PHASE_TRIGGERED
            else -> PHASE_IDLE
        }
        // An unparseable start time leaves this null. durationEligible then always fails and the
        // session never leaves IDLE.
        val tripStartMillis = ArrivalTargetResolver.parseInstant(trip.startTripGmt)?.toEpochMilli()
        val s = Session(
            mobileTripId = mobileTripId,
            androidId = androidId,
            params = params,
            target = target,
            baseState = persisted,
            phase = phase,
            tripStartMillis = tripStartMillis
        )
        // A restored freeze stays until the first valid fix, which records COUNTDOWN_RESUMED.
        s.frozen = persisted?.frozen ?: false
        // A restored candidate starts with empty counters. inRadiusSinceElapsed is set by the next
        // in-radius fix.
        if (phase == PHASE_ARRIVAL_CANDIDATE) s.qualifiedEntry = true
        session = s
    }

    /**
     * Gap de telemetria: zera os timers e congela a contagem.
     */
    suspend fun onGap() {
        val s = session ?: return
        // Inert sessions never freeze.
        if (s.phase == PHASE_INERT) return
        pauseTimers(s)
        // COUNTDOWN_FROZEN is recorded once per run of gaps, not on every gap.
        if (!s.frozen) {
            s.frozen = true
            recordEvent(s.mobileTripId, s.androidId, "COUNTDOWN_FROZEN", null, null)
            persist(s.mobileTripId, s.baseState, s.phase, frozen = true)
        }
    }

    /**
     * Processa um fix. Fix inválido pausa os timers; fix válido descongela e avalia as
     * transições (entrada-qualificada → saída-qualificada | parada+dwell | estadia estendida).
     */
    suspend fun onFix(fix: PositionFix) {
        val s = session ?: return
        // TRIGGERED ignores all further fixes. Only a new begin with a different persisted phase
        // leaves it.
        if (s.phase == PHASE_INERT || s.phase == PHASE_TRIGGERED) return
        val target = s.target ?: return

        // An invalid fix clears every counter, so entry and exit qualification restart from zero.
        // The frozen flag is left as is.
        if (fix.quality != FixQuality.VALID) {
            pauseTimers(s)
            return
        }
        if (s.frozen) {
            s.frozen = false
            recordEvent(s.mobileTripId, s.androidId, "COUNTDOWN_RESUMED", fix, null)
            persist(s.mobileTripId, s.baseState, s.phase, frozen = false)
        }

        val distance = GeoCalcService.haversineMeters(fix.lat, fix.lng, target.lat, target.lng)
        val radius = s.params.arrivalRadiusMeters
        // Histerese de saída: o maior entre +20% do raio e +50 m.
        val exitRadius = maxOf(1.2 * radius, radius + 50.0)
        val elapsed = fix.elapsedRealtimeMillis

        val insideRadius = distance <= radius
        val outsideExit = distance > exitRadius

        when (s.phase) {
            PHASE_IDLE -> evaluateEntry(s, fix, insideRadius, outsideExit, elapsed)
            PHASE_ARRIVAL_CANDIDATE -> evaluateCandidate(s, fix, distance, radius.toDouble(), exitRadius, elapsed)
        }
    }

    /** Entrada-qualificada (anti-blip): 3 leituras consecutivas OU 10 s dentro do raio. */
    private suspend fun evaluateEntry(
        s: Session,
        fix: PositionFix,
        insideRadius: Boolean,
        outsideExit: Boolean,
        elapsed: Long
    ) {
        if (!insideRadius) {
            // Saiu sem qualificar: drift diagnóstico (nunca dispara).
            if (outsideExit && s.firstInRadiusElapsed != null) {
                recordEvent(s.mobileTripId, s.androidId, "DRIFT_DIAGNOSTIC", fix, null)
            }
            // A fix in the hysteresis band also resets entry counters while IDLE, but without a
            // drift event.
            s.consecutiveInRadius = 0
            s.firstInRadiusElapsed = null
            return
        }
        s.consecutiveInRadius += 1
        if (s.firstInRadiusElapsed == null) s.firstInRadiusElapsed = elapsed
        // The first in-radius fix gives 0 ms. With fixes every 6 s, the third fix (12 s) qualifies
        // by count. Two fixes 10 s apart qualify by dwell.
        val dwellEntryMs = elapsed - (s.firstInRadiusElapsed ?: elapsed)
        val qualified = s.consecutiveInRadius >= ENTRY_MIN_CONSECUTIVE_FIXES ||
            dwellEntryMs >= ENTRY_MIN_DWELL_MS
        if (!qualified) return

        // Anti-idle: exige duração mínima da viagem antes de virar candidata.
        if (!durationEligible(s, fix)) return

        s.phase = PHASE_ARRIVAL_CANDIDATE
        s.qualifiedEntry = true
        s.triggerConsumedThisCycle = false
        // Extended stay counts from the first in-radius fix, not from the moment of qualification.
        s.inRadiusSinceElapsed = s.firstInRadiusElapsed ?: elapsed
        s.dwellStartElapsed = null
        s.consecutiveOutside = 0
        s.firstOutsideElapsed = null
        recordEvent(s.mobileTripId, s.androidId, "ARRIVAL_CANDIDATE", fix, null)
        persist(s.mobileTripId, s.baseState, PHASE_ARRIVAL_CANDIDATE, frozen = false)
    }

    /** Entrada-qualificada → (saída-qualificada | parada+dwell | estadia estendida). */
    private suspend fun evaluateCandidate(
        s: Session,
        fix: PositionFix,
        distance: Double,
        radius: Double,
        exitRadius: Double,
        elapsed: Long
    ) {
        val insideRadius = distance <= radius
        val outsideExit = distance > exitRadius

        if (insideRadius) {
            if (s.inRadiusSinceElapsed == null) s.inRadiusSinceElapsed = elapsed
            s.consecutiveOutside = 0
            s.firstOutsideElapsed = null

            val stopped = isStopped(fix)
            if (stopped) {
                if (s.dwellStartElapsed == null) s.dwellStartElapsed = elapsed
                val dwellElapsed = elapsed - (s.dwellStartElapsed ?: elapsed)
                if (dwellElapsed >= s.params.stopDwellSeconds * 1000L) {
                    confirmArrival(s, fix, triggerKind = "DWELL")
                    return
                }
            } else {
                s.dwellStartElapsed = null
                // Em modo sombra, movimento dentro do raio reabre o trigger já consumido; the
                // extended stay then counts again from this fix.
                if (s.triggerConsumedThisCycle && isShadow(s)) {
                    s.triggerConsumedThisCycle = false
                    s.inRadiusSinceElapsed = elapsed
                }
            }
            // Estadia estendida: EXTENDED_STAY_FACTOR × o dwell base dentro do raio.
            val stayElapsed = elapsed - (s.inRadiusSinceElapsed ?: elapsed)
            if (stayElapsed >= s.params.stopDwellSeconds * EXTENDED_STAY_FACTOR * 1000L) {
                confirmArrival(s, fix, triggerKind = "EXTENDED_STAY")
                return
            }
            return
        }

        // In the band between radius and exitRadius nothing changes. Outside counters are kept,
        // and inRadiusSinceElapsed is not cleared, so the extended-stay time keeps counting across
        // the band.
        if (!outsideExit) return // dentro da histerese: não conta, não dispara
        s.consecutiveOutside += 1
        if (s.firstOutsideElapsed == null) s.firstOutsideElapsed = elapsed
        // Only a fix beyond exitRadius clears the stay and dwell timers. On return inside they
        // restart from that fix.
        s.inRadiusSinceElapsed = null
        s.dwellStartElapsed = null
        val exitDwellMs = elapsed - (s.firstOutsideElapsed ?: elapsed)
        val qualifiedExit = s.consecutiveOutside >= ENTRY_MIN_CONSECUTIVE_FIXES ||
            exitDwellMs >= ENTRY_MIN_DWELL_MS
        if (qualifiedExit) {
            confirmArrival(s, fix, triggerKind = "QUALIFIED_EXIT")
            // Em modo sombra, volta a IDLE após a saída qualificada.
            if (isShadow(s)) resetToIdle(s)
        }
    }

    /** Confirma chegada: TRIGGER, abre countdown (se não shadow) ou loga shadow. */
    private suspend fun confirmArrival(s: Session, fix: PositionFix, triggerKind: String) {
        // In shadow mode the phase stays ARRIVAL_CANDIDATE, so this flag is what stops repeated
        // TRIGGER events on every following fix.
        if (s.triggerConsumedThisCycle) return
        s.triggerConsumedThisCycle = true
        recordEvent(s.mobileTripId, s.androidId, "TRIGGER", fix, triggerKind)
        if (isShadow(s)) {
            recordEvent(s.mobileTripId, s.androidId, "SHADOW_WOULD_CLOSE", fix, triggerKind)
            persist(s.mobileTripId, s.baseState, PHASE_ARRIVAL_CANDIDATE, frozen = s.frozen)
            // Shadow NÃO abre countdown.
            return
        }
        // The phase is set before the callback, so fixes arriving meanwhile are ignored.
        s.phase = PHASE_TRIGGERED
        persist(s.mobileTripId, s.baseState, PHASE_TRIGGERED, frozen = s.frozen)
        // Abre o estado de contagem.
        countdownStarter.onArrivalConfirmed(s.mobileTripId, s.androidId.orEmpty(), triggerKind, fix)
    }

    private suspend fun resetToIdle(s: Session) {
        s.phase = PHASE_IDLE
        s.qualifiedEntry = false
        s.triggerConsumedThisCycle = false
        s.consecutiveInRadius = 0
        s.firstInRadiusElapsed = null
        s.inRadiusSinceElapsed = null
        s.dwellStartElapsed = null
        s.consecutiveOutside = 0
        s.firstOutsideElapsed = null
        persist(s.mobileTripId, s.baseState, PHASE_IDLE, frozen = s.frozen)
    }

    private fun isStopped(fix: PositionFix): Boolean {
        val sog = fix.speedMps
        // A fix without speed counts as stopped.
        return sog == null || sog < STOPPED_SPEED_MPS
    }

    // A disabled feature behaves as shadow mode: events are logged, but no countdown opens.
    private fun isShadow(s: Session): Boolean = s.params.shadowMode || !s.params.enabled

    /**
     * Anti-idle de duração mínima da viagem. Compara o instante do fix com o início da
     * viagem (`startTripGmt`, parseado via [ArrivalTargetResolver.parseInstant]).
     * Início indeterminado => NÃO qualifica (conservador, inativo).
     */
    private fun durationEligible(s: Session, fix: PositionFix): Boolean {
        val tripStartMillis = s.tripStartMillis ?: return false
        // Trip duration compares wall-clock timestampMillis with an epoch instant. The dwell
        // timers use elapsedRealtimeMillis instead.
        val durationMs = fix.timestampMillis - tripStartMillis
        return durationMs >= s.params.minTripMinutes * 60_000L
    }

    private fun pauseTimers(s: Session) {
        s.consecutiveInRadius = 0
        s.firstInRadiusElapsed = null
        s.dwellStartElapsed = null
        s.inRadiusSinceElapsed = null
        s.consecutiveOutside = 0
        s.firstOutsideElapsed = null
    }

    private fun parseParams(json: String?): AutoCloseParameters? {
        if (json.isNullOrBlank()) return null
        return try {
            // Any parse exception, and Gson's null result for the literal "null", leave the
            // feature off.
            gson.fromJson(json, AutoCloseParameters::class.java)
        } catch (e: Exception) {
            Log.w(TAG, "parseParams: snapshot inválido -- feature inativa", e)
            null
        }
    }

    private suspend fun recordEvent(
        mobileTripId: Int, androidId: String?, eventType: String,
        fix: PositionFix?, triggerKind: String?
    ) {
        // Produces {"trigger":"DWELL"} and the like. It is passed as null when triggerKind is
        // null.
        val details = buildString {
            append("{")
            if (triggerKind != null) append("\"trigger\":\"$triggerKind\"")
            append("}")
        }
        eventRepository.record(
            mobileTripId,
            androidId.orEmpty(),
            eventType,
            clock(),
            fix?.let { "${it.lat},${it.lng}" },
            fix?.accuracyMeters?.toDouble(),
            details.takeIf { triggerKind != null }
        )
    }

    private suspend fun persist(
        mobileTripId: Int,
        base: AutoCloseState?,
        phase: String,
        frozen: Boolean
    ) {
        val now = clock()
        // Every session's baseState is non-null, because begin needs a parsed snapshot. The
        // fallback row would carry no snapshot.
        val updated = (base ?: AutoCloseState(
            mobileTripId = mobileTripId,
            phase = phase,
            parametersSnapshot = null,
            frozen = frozen,
            createdAt = now,
            updatedAt = now
        )).copy(phase = phase, frozen = frozen, updatedAt = now)
        stateRepository.save(updated)
        // Keeps baseState current so later copies keep parametersSnapshot and createdAt. The trip
        // check stops begin from writing into another trip's session.
        session?.takeIf { it.mobileTripId == mobileTripId }?.baseState = updated
    }

    /** Finaliza a sessão; o estado persistido não é alterado. */
    fun end() {
        // begin restores phase and frozen from the persisted state.
        session = null
    }
}
