package com.cyvotix.validador.ui.screens.createTrip

import android.view.View
import com.cyvotix.validador.data.model.sync.LoadCompletionEvaluator
import com.cyvotix.validador.data.model.sync.LoadManifest
import com.cyvotix.validador.utils.DevicePreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// ── Monitoramento da carga inicial ───────────────────────────────────────────
// Consulta em laço o manifesto remoto e as contagens locais e mostra o progresso.
// Sem manifesto, mostra só o total já baixado e tenta de novo após 5s; com manifesto
// incompleto, verifica de novo após 1s. Ao concluir, atualiza o estado e aguarda 5s.
// Quando loadComplete fica true nas preferências, esconde o painel de progresso.

internal suspend fun CreateTripActivity.monitorLoadProgress(scope: CoroutineScope) {
    // Kept across rounds, so once fetched the manifest is reused and never refetched.
    var manifest: LoadManifest? = null
    while (true) {
        // Cancellation returns here without hiding the panel; only the break path reaches the GONE
        // step.
        if (!scope.isActive) return
        if (DevicePreferences.getInstance(this).loadComplete) break

        var waitMs = 1000L
        if (manifest == null) {
            // Falha na busca mantém o manifesto nulo; nova tentativa na próxima rodada
            manifest = loadManifestRepository.fetchRemoteManifest().getOrNull()
        }
        val local = loadManifestRepository.localCounts()

        if (manifest == null) {
            // Manifesto ainda não carregado — mostra apenas o total baixado
            val total = local.passengers + local.drivers + local.contracts +
                    local.lines + local.lineHours + local.vehicles
            binding.loadProgressBar.isIndeterminate = true
            binding.tvLoadProgress.text =
                "Carga inicial: ${formatCount(total)} registros baixados (aguardando conexão para saber o total)..."
            waitMs = 5000L
        } else {
            val result = LoadCompletionEvaluator.evaluate(local, manifest)
            val totalExpected = result.perResource.sumOf { it.expected }
            // Caps each resource at its expected count, so surplus records cannot push the
            // percentage past 100: expected 200 with 250 local counts as 200.
            val totalLocal = result.perResource.sumOf { minOf(it.local, it.expected) }
            // Zero expected reports 100 rather than dividing by zero; integer division floors, so
            // 599 of 600 shows 99.
            val percent = if (totalExpected > 0) totalLocal * 100 / totalExpected else 100

            binding.loadProgressBar.isIndeterminate = false
            binding.loadProgressBar.progress = percent
            if (!result.isComplete) {
                val faltam = result.pendingResources.joinToString(", ") { pendingResourceName(it) }
                binding.tvLoadProgress.text =
                    "Carga inicial: ${formatCount(totalLocal)} de " +
                            "${formatCount(totalExpected)} registros ($percent%) — faltam: $faltam"
            } else {
                binding.tvLoadProgress.text = "Carga inicial: concluindo..."
                // Persiste o estado de conclusão; a próxima rodada lê loadComplete
                loadManifestRepository.refreshCompletionState()
                // If loadComplete is still false after this wait, the next round evaluates and
                // refreshes again.
                waitMs = 5000L
            }
        }

        delay(waitMs)
    }

    binding.loadProgressContainer.visibility = View.GONE
}
