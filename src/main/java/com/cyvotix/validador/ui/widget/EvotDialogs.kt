package com.cyvotix.validador.ui.widget

import android.content.Context
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.cyvotix.validador.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Helpers unificados para criar [AlertDialog]s com a identidade visual EVOT
 * (botões coloridos via paletas em `values/colors.xml`).
 *
 * Convenção de cor do botão principal segue o semântico:
 * - [Kind.POSITIVE] — `text_positive`, confirma ações comuns.
 * - [Kind.DESTRUCTIVE] — `text_danger`, sinaliza perda/descarte.
 * - [Kind.NEUTRAL] — azul EVOT padrão (`text_brand`), usado em diálogos informativos
 *   onde positivo/negativo não é o foco.
 *
 * O botão negativo padrão é cinza (`text_muted`) para deixar a ação primária em destaque.
 *
 * Uso típico:
 * ```
 * EvotDialogs.confirm(
 *     context = this,
 *     title = "Sair",
 *     message = "Tem certeza?",
 *     positiveText = "Sair",
 *     kind = EvotDialogs.Kind.DESTRUCTIVE,
 *     onPositive = { ... }
 * )
 * ```
 */
object EvotDialogs {

    enum class Kind { DESTRUCTIVE, POSITIVE, NEUTRAL }

    /**
     * Diálogo de confirmação com dois botões (positivo + negativo, "Cancelar" por padrão).
     */
    fun confirm(
        context: Context,
        title: String,
        message: CharSequence?,
        positiveText: String,
        kind: Kind,
        negativeText: String = "Cancelar",
        cancelable: Boolean = true,
        onNegative: (() -> Unit)? = null,
        onPositive: () -> Unit
    ): AlertDialog {
        // When cancelable is true, back or an outside tap dismisses the dialog without calling
        // onNegative or onPositive.
        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveText) { _, _ -> onPositive() }
            .setNegativeButton(negativeText) { _, _ -> onNegative?.invoke() }
            .setCancelable(cancelable)
            .create()

        // Must run before show(), because a listener set afterwards misses the show event and the
        // buttons keep their default colors.
        paintButtons(dialog, context, kind)
        dialog.show()
        return dialog
    }

    /**
     * Apenas informativo — um único botão positivo neutro (azul EVOT padrão). Cores passam
     * semântica de "ciente" sem confundir com confirm/destrutivo.
     */
    fun info(
        context: Context,
        title: String,
        message: CharSequence?,
        buttonText: String = "OK",
        cancelable: Boolean = true,
        onDismiss: (() -> Unit)? = null
    ): AlertDialog {
        // onDismiss runs only on the button tap, not when the dialog is cancelled by back or an
        // outside tap.
        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(buttonText) { _, _ -> onDismiss?.invoke() }
            .setCancelable(cancelable)
            .create()
        paintButtons(dialog, context, Kind.NEUTRAL)
        dialog.show()
        return dialog
    }

    /**
     * Diálogo de retry — não cancela ao tocar fora por default (forçando uma decisão).
     */
    fun retry(
        context: Context,
        title: String,
        message: CharSequence?,
        retryText: String = "Tentar Novamente",
        cancelable: Boolean = false,
        onCancel: (() -> Unit)? = null,
        onRetry: () -> Unit
    ): AlertDialog =
        confirm(
            context = context,
            title = title,
            message = message,
            positiveText = retryText,
            kind = Kind.NEUTRAL,
            negativeText = "Cancelar",
            cancelable = cancelable,
            onNegative = onCancel,
            onPositive = onRetry
        )

    /**
     * Diálogo de progresso (não tem botões). Retorna a referência para `dismiss()`.
     */
    fun progress(context: Context, title: String, message: String): AlertDialog {
        // It has no buttons and cannot be cancelled, so the caller must keep the returned dialog
        // and dismiss it.
        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .create()
        dialog.show()
        return dialog
    }

    /**
     * Diálogo com view customizada. Único botão, "Fechar" por padrão.
     */
    fun content(
        context: Context,
        title: String,
        view: View,
        buttonText: String = "Fechar",
        onDismiss: (() -> Unit)? = null
    ): AlertDialog {
        // The null click listener still closes the dialog. onDismiss is tied to the dismiss
        // listener, so it also runs on back or an outside tap.
        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setView(view)
            .setPositiveButton(buttonText, null)
            .setOnDismissListener { onDismiss?.invoke() }
            .create()
        paintButtons(dialog, context, Kind.NEUTRAL)
        dialog.show()
        return dialog
    }

    /**
     * Colors are applied in an OnShowListener because getButton returns null until the dialog is
     * shown. This replaces any show listener already set on the dialog, so it must be called
     * before show().
     */
    fun paintButtons(dialog: AlertDialog, context: Context, kind: Kind) {
        dialog.setOnShowListener {
            // Safe calls skip buttons the dialog does not have: info and content have no negative
            // button.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(
                ContextCompat.getColor(context, positiveColorRes(kind))
            )
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(
                ContextCompat.getColor(context, R.color.text_muted)
            )
        }
    }

    /**
     * Exhaustive when, so a new Kind will not compile until it is given a color here.
     */
    private fun positiveColorRes(kind: Kind): Int = when (kind) {
        Kind.DESTRUCTIVE -> R.color.text_danger
        Kind.POSITIVE -> R.color.text_positive
        Kind.NEUTRAL -> R.color.text_brand
    }
}
