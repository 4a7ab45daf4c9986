package com.cyvotix.validador.ui.widget

import android.content.Context
import com.cyvotix.validador.utils.status.ReadinessGate
import com.cyvotix.validador.utils.status.ReadinessGateMessages
import com.cyvotix.validador.utils.status.ReadinessItem

/**
 * Avalia a [ReadinessGate] e, dependendo da severidade dos itens pendentes, decide entre:
 * - **Bloqueando** → exibe um diálogo informativo ("Entendi") e retorna `false`.
 * - **Só warnings** → exibe um diálogo de confirmação "Abrir mesmo assim" / "Cancelar" e
 *   retorna `false`; se confirmado, executa [onAllowed]; se cancelar, nada acontece.
 * - **Sem pendências** → executa [onAllowed] imediatamente e retorna `true`.
 *
 * Este objeto conecta o veredito da [ReadinessGate] aos popups EVOT de [EvotDialogs].
 * Ver [ReadinessGateMessages].
 */
object ReadinessGateDialog {

    /**
     * Avalia e, se permitido, roda [onAllowed]. Ver a doc do objeto para o contrato completo.
     *
     * @return `true` se [onAllowed] foi executado imediatamente (nenhum problema); `false`
     *   quando há bloqueio ou quando o usuário ainda precisa confirmar um warning.
     */
    fun evaluateOrPrompt(
        context: Context,
        pending: List<ReadinessItem>,
        onAllowed: () -> Unit
    ): Boolean {
        val blocking = ReadinessGate.blocking(pending)
        val warnings = ReadinessGate.warnings(pending)

        // Blocking items take precedence, and warnings are never shown while any blocking item
        // exists.
        if (blocking.isNotEmpty()) {
            EvotDialogs.info(
                context = context,
                title = "Prontidão pendente",
                message = ReadinessGateMessages.blockMessage(blocking),
                buttonText = "Entendi"
            )
            return false
        }

        if (warnings.isNotEmpty()) {
            EvotDialogs.confirm(
                context = context,
                title = "Sem conexão",
                message = ReadinessGateMessages.warningMessage(warnings),
                positiveText = "Abrir mesmo assim",
                kind = EvotDialogs.Kind.NEUTRAL,
                onPositive = { onAllowed() }
            )
            // false does not mean denied here, because onAllowed may still run later from the
            // dialog's positive button.
            return false
        }

        // Reached when both blocking and warnings are empty, including for an empty pending list.
        // onAllowed runs synchronously before returning true.
        onAllowed()
        return true
    }
}
