package com.cyvotix.validador.utils.autoclose

import com.cyvotix.validador.data.repository.AutoCloseEventRepository
import com.cyvotix.validador.utils.DateTimeHelper
import com.cyvotix.validador.utils.location.PositionFix

/**
 * Ao confirmar a chegada, registra um evento COUNTDOWN_PENDING com a última posição válida.
 * NÃO inicia countdown e NÃO executa apagamento.
 */
class RecordingCountdownStarter(
    private val eventRepository: AutoCloseEventRepository,
    private val clock: () -> String = { DateTimeHelper.getCurrentIsoUtcDateTime() }
) : CountdownStarter {

    // The timestamp is the recording time from clock. It is not taken from lastValidFix.
    override suspend fun onArrivalConfirmed(
        mobileTripId: Int,
        androidId: String,
        triggerKind: String,
        lastValidFix: PositionFix
    ) {
        // Only records the event. For example, lat -23.5 and lng -46.6 give latLong "-23.5,-46.6", and
        // triggerKind goes into parameters.
        eventRepository.record(
            mobileTripId = mobileTripId,
            androidId = androidId,
            eventType = "COUNTDOWN_PENDING",
            eventTimeGmt = clock(),
            latLong = "${lastValidFix.lat},${lastValidFix.lng}",
            accuracy = lastValidFix.accuracyMeters.toDouble(),
            parameters = """{"trigger":"$triggerKind","note":"seam Bloco 3 -- countdown real pendente"}"""
        )
    }
}
