package com.cyvotix.validador.utils.boarding

import com.cyvotix.validador.utils.enums.PassengerStatus
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Monta a lista item-a-item de embarques. Dadas as duas fontes — o log de
 * passageiros (uma linha por embarque) e o log de negados — produz uma lista única
 * ordenada da mais antiga para a mais recente (oldest-first), pela data do evento,
 * com o resultado, o texto de apoio e o horário de cada linha.
 *
 *   - OK      → PassengerStatus.ACTIVE  : Liberado
 *   - ALERTA  → PassengerStatus.WARNING : Embarque com pendência
 *   - NEGADO  → linha de negado : “motivo” vem do código (ex.: LOTACAO → Lotação)
 */
object BoardingPassengerListBuilder {

    enum class Outcome { OK, ALERTA, NEGADO }

    /** Uma linha pronta para a UI (já ordenada pela [occurredUtc]). */
    data class Item(
        val outcome: Outcome,
        /** Nome resolvido para exibição (do log ou via passengerRef → nome na lotação). */
        val displayName: String,
        /** Texto de apoio em português (“Liberado”, “Lotação”, …). */
        val note: String,
        /** Horário legível no fuso local (ex.: “14:32”). */
        val timeLabel: String,
        /** Instante UTC (ISO-8601) — usado para ordenar. */
        val occurredUtc: String
    )

    /** Linha de embarque, só o necessário. */
    data class CheckinRow(
        val passengerId: Int?,
        val passengerName: String?,
        val nfcIdentifier: String?,
        /** Código de [PassengerStatus] do embarque. */
        val statusId: Int,
        val dateTime: String // ISO-8601
    )

    /** Linha de negado, só o necessário. */
    data class DenialRow(
        val reasonCode: String,
        val passengerRef: String?,
        val occurredUtc: String // ISO-8601
    )

    private val REASON_LABEL = mapOf(
        "NAO_CADASTRADO" to "Não identificado",
        "CONTRATO_DIVERGENTE" to "Contrato divergente",
        "PASSAGEIRO_INATIVO" to "Passageiro inativo",
        "BLOCO_DIVERGENTE" to "Bloco divergente",
        "SEM_VIAGEM_ABERTA" to "Sem viagem aberta",
        "LOTACAO" to "Lotação",
        "OUTRO" to "Outro motivo"
    )

    /**
     * 24-hour clock, e.g. 14:32. The zone is applied per call, so one formatter serves every zone.
     */
    private val FORMATTER = DateTimeFormatter.ofPattern("HH:mm")

    private const val UNKNOWN_CARD_NOTE = "Não identificado"

    /**
     * Junta embarques e negados. [passengerNameById] resolve o `passengerRef` (id
     * numérico do passageiro) para o nome exibido — fonte do nome nos negados, que não
     * trazem nome próprio. Retorna a lista itemizada mais antiga primeiro.
     */
    fun build(
        checkins: List<CheckinRow>,
        denials: List<DenialRow>,
        passengerNameById: Map<Int, String> = emptyMap(),
        zone: ZoneId = ZoneId.systemDefault()
    ): List<Item> {
        val items = ArrayList<Item>()

        for (c in checkins) {
            // Only ACTIVE and WARNING check-ins become rows; every other status code is dropped
            // without a row.
            when (c.statusId) {
                // Outros status não entram na lista.
                PassengerStatus.ACTIVE.code -> items += Item(Outcome.OK, displayNameOf(c), "Liberado", formatTime(c.dateTime, zone), c.dateTime)
                PassengerStatus.WARNING.code -> items += Item(Outcome.ALERTA, displayNameOf(c), "Embarque com pendência", formatTime(c.dateTime, zone), c.dateTime)
            }
        }

        for (d in denials) {
            // Referência = parte antes do '|'.
            val ref = cleanRef(d.passengerRef)
            // A non-numeric reference, and an unknown card's reference (its card code), is shown
            // as-is. For "123|abc" the ref is "123", shown with the mapped name or as "Passageiro 123".
            val idInt = ref?.takeIf { d.reasonCode != BoardingDenialReasonCodes.NAO_CADASTRADO }?.toIntOrNull()
            // Nome pelo id numérico, senão "Passageiro <id>", senão a própria
            // referência, senão um rótulo genérico.
            val displayName = idInt?.let { passengerNameById[it] ?: "Passageiro $it" }
                ?: ref ?: "Cartão não identificado"
            // A categoria do negado é um CÓDIGO; a tela mostra o RÓTULO em português.
            // Códigos desconhecidos passam como vieram.
            val label = REASON_LABEL[d.reasonCode] ?: d.reasonCode
            items += Item(Outcome.NEGADO, displayName, label, formatTime(d.occurredUtc, zone), d.occurredUtc)
        }

        // Sorting compares the ISO-8601 text, not parsed instants, so it follows time order only
        // when every timestamp uses the same offset and precision. The sort is stable, so on equal
        // timestamps check-ins stay ahead of denials.
        return items.sortedBy { it.occurredUtc }
    }

    // Nome de EXIBIÇÃO do embarque: nome do passageiro, senão o identificador NFC,
    // senão "Passageiro <id>" (ou "—" sem id).
    private fun displayNameOf(c: CheckinRow): String =
        c.passengerName?.takeIf { it.isNotBlank() }
            ?: c.nfcIdentifier?.takeIf { it.isNotBlank() }
            ?: ("Passageiro ${c.passengerId ?: "—"}")

    /** Parte antes do '|', sem espaços; `null` se nada vier antes do separador. */
    private fun cleanRef(raw: String?): String? =
        raw?.substringBefore('|')?.trim()?.takeIf { it.isNotEmpty() }

    private fun formatTime(isoUtc: String, zone: ZoneId): String {
        return try {
            // Text that doesn't parse gives "--:--". The row is still listed and sorted by its raw
            // text.
            Instant.parse(isoUtc).atZone(zone).format(FORMATTER)
        } catch (_: Exception) {
            "--:--"
        }
    }
}
