package com.cyvotix.validador.utils.boarding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Centro unico dos avisos transientes do embarque. Um `BoardingNotice` tem um `id`
 * (postar com o mesmo `id` sobrescreve so o proprio slot) e uma `priority`; `current`
 * emite o de maior prioridade ativo, e feedback transiente (100) ultrapassa o feedback
 * do sistema (10).
 *
 * Cada aviso com `durationMs` arma o proprio temporizador no `scope` recebido e se
 * autodestroi ao fim dele. Nada e persistido; o estado vive so em memoria.
 */
class BoardingNoticeCenter(private val scope: CoroutineScope) {

    companion object {
        /** Prioridade do feedback do sistema. */
        const val PRIORITY_SYSTEM = 10
        /** Prioridade do feedback transiente - ultrapassa o do sistema. */
        const val PRIORITY_FEEDBACK = 100
    }

    /**
     * @param id postar com o mesmo `id` SOBRESCREVE o aviso anterior daquele slot.
     * @param priority um centro mostra apenas o de maior `priority` ativo no momento.
     * @param durationMs `null` = persiste ate outro `post`/`dismiss`; senao e autodestruido apos este atraso.
     * @param payload opcional - exposto separadamente do `text` humano-legivel; `null` para avisos
     *   que nao precisam de um discriminador.
     */
    data class BoardingNotice(
        val id: String,
        val priority: Int,
        val text: String,
        val durationMs: Long? = null,
        val payload: Any? = null,
    )

    private val _notices = MutableStateFlow<List<BoardingNotice>>(emptyList())
    /** Emite o aviso de maior prioridade ativo; `null` = sem aviso visivel. Empate de prioridade -> o postado ultimo vence. */
    val current: Flow<BoardingNotice?> = _notices.map { list ->
        list.maxWithOrNull(compareBy<BoardingNotice>({ it.priority }, { orderCounter[it.id] ?: 0L }))
    }

    private val timers = mutableMapOf<String, Job>()
    /**
     * Only increases, so a later `post` always gets a higher order.
     */
    private var seq = 0L
    private val orderCounter = mutableMapOf<String, Long>()

    /** Publica/sobrescreve o aviso de `id`; arma a auto-destruicao se `durationMs != null`. */
    fun post(notice: BoardingNotice) {
        // Set before publishing the list, so the tie-break in `current` sees the new sequence and
        // the repost wins ties.
        orderCounter[notice.id] = ++seq
        // Keeps at most one entry per `id`; a repost moves to the end.
        _notices.value = _notices.value.filterNot { it.id == notice.id } + notice
        // Cancel the previous notice's timer, or its countdown would dismiss the new notice posted
        // under the same `id`.
        timers.remove(notice.id)?.cancel()
        // A null duration arms no timer; the notice stays until reposted or dismissed.
        notice.durationMs?.let { d ->
            timers[notice.id] = scope.launch {
                delay(d)
                dismiss(notice.id)
            }
        }
    }

    /** Remove o aviso de `id` e cancela o temporizador pendente. */
    fun dismiss(id: String) {
        timers.remove(id)?.cancel()
        // Stops the map growing with dismissed ids; an unknown id compares as 0.
        orderCounter.remove(id)
        _notices.value = _notices.value.filterNot { it.id == id }
    }
}
