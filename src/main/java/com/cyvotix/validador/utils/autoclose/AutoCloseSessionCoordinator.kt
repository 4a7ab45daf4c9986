package com.cyvotix.validador.utils.autoclose

import com.cyvotix.validador.data.model.AutoCloseState
import com.cyvotix.validador.data.repository.AutoCloseStateRepository
import com.cyvotix.validador.data.repository.CompanySettingsRepository
import com.cyvotix.validador.utils.DateTimeHelper
import com.google.gson.Gson

/**
 * Coordinator da sessão do encerramento automático.
 * Liga/desliga a feature conforme o ciclo real da viagem: a abertura da viagem grava o snapshot
 * inicial e inicia o watcher + o runtime; ao fim/cancelamento, para o runtime, remove o estado
 * ativo e desliga o watcher.
 *
 * Dependências injetadas por construtor para testabilidade.
 */
class AutoCloseSessionCoordinator(
    private val companySettings: CompanySettingsRepository,
    private val stateRepository: AutoCloseStateRepository,
    private val watcher: AutoCloseWatcherController,
    private val runtime: AutoCloseRuntime = NoOpAutoCloseRuntime,
    private val gson: Gson = Gson(),
    private val clock: () -> String = { DateTimeHelper.getCurrentIsoUtcDateTime() }
) {

    /** Abertura da viagem: grava o snapshot inicial, depois liga o watcher e o runtime. */
    suspend fun onTripOpened(mobileTripId: Int) {
        // overwriteExisting = true replaces any state already saved for this trip id, so a newly
        // opened trip always starts at PHASE_INITIAL with a fresh settings snapshot.
        writeInitialSnapshot(mobileTripId, overwriteExisting = true)
        // The snapshot is saved before the watcher and runtime start, so the trip's state already
        // exists when they begin.
        watcher.start()
        runtime.start(mobileTripId)
    }

    /**
     * Rehidratação de uma viagem aberta: watcher + runtime SEM sobrescrever o estado persistido
     * da viagem.
     */
    suspend fun onOpenTripResumed(mobileTripId: Int) {
        // Grava o snapshot inicial SOMENTE se não houver estado persistido para a viagem.
        writeInitialSnapshot(mobileTripId, overwriteExisting = false)
        watcher.start()
        runtime.start(mobileTripId)
    }

    /**
     * Fim OU cancelamento da viagem: runtime PRIMEIRO, depois estado ativo removido e watcher
     * DESLIGADO.
     */
    suspend fun onTripClosed(mobileTripId: Int) {
        // The runtime stops before clear, so the trip's state is not removed while the runtime is
        // still running for it.
        runtime.stop()
        stateRepository.clear(mobileTripId)
        watcher.stop()
    }

    /** Lê o canônico atual e grava o snapshot inicial da viagem. */
    private suspend fun writeInitialSnapshot(mobileTripId: Int, overwriteExisting: Boolean) {
        // On resume, existing persisted state (phase, arrival, snapshot) is kept. Only a trip with
        // no saved state gets the initial one.
        if (!overwriteExisting) {
            // Não sobrescreve um estado já persistido para a viagem.
            val existing = stateRepository.getByTrip(mobileTripId)
            if (existing != null) return
        }
        // Settings are read only here. The stored JSON reflects them as they were when this
        // snapshot was written.
        val snapshot = AutoCloseParameters.readCurrent(companySettings)
        // A single clock reading makes createdAt and updatedAt start out equal.
        val now = clock()
        stateRepository.save(
            AutoCloseState(
                mobileTripId = mobileTripId,
                phase = PHASE_INITIAL,
                parametersSnapshot = gson.toJson(snapshot),
                createdAt = now,
                updatedAt = now
            )
        )
    }

    companion object {
        /**
         * This text is persisted in AutoCloseState.phase for every new snapshot.
         */
        const val PHASE_INITIAL = "IDLE"
    }
}
