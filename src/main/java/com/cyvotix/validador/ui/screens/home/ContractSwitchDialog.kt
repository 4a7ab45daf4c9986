/*
 * Lets the user move the active journey to another locally synced contract without ending the
 * session. The flow runs from show, which reads the contract list once, to a single-choice picker,
 * then a confirmation dialog, then applySwitch, which writes the change through JourneyRepository.
 * The onDone callback reports true only when the repository confirms the update. Every cancel,
 * empty-list, no-selection, same-contract or failed-update path reports false.
 */
package com.cyvotix.validador.ui.screens.home

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.cyvotix.validador.App
import com.cyvotix.validador.data.model.Contract
import com.cyvotix.validador.data.model.Journey
import com.cyvotix.validador.data.repository.JourneyRepository
import com.cyvotix.validador.ui.widget.EvotDialogs
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Dialogo "Trocar de Contrato" — escolhe entre os contratos
 * sincronizados localmente e troca o contrato da jornada ativa sem encerrar
 * a sessao. Mesmo motorista, mesmo veiculo.
 */
object ContractSwitchDialog {

    fun show(activity: AppCompatActivity, journey: Journey, onDone: (Boolean) -> Unit) {
        activity.lifecycleScope.launch {
            // Using first() takes one snapshot of the contract flow and stops collecting, so later
            // catalog changes do not reopen or refresh the picker.
            val contracts = (activity.application as App).database
                .contractDao().getAllContracts().first()
            if (contracts.isEmpty()) {
                Toast.makeText(
                    activity,
                    "Nenhum contrato disponível no catálogo local.",
                    Toast.LENGTH_LONG
                ).show()
                onDone(false)
                return@launch
            }
            showPicker(activity, journey, contracts, onDone)
        }
    }

    private fun showPicker(
        activity: AppCompatActivity,
        journey: Journey,
        contracts: List<Contract>,
        onDone: (Boolean) -> Unit
    ) {
        // The result is -1 when the journey's contract is missing from the catalog; the picker
        // then opens with nothing checked.
        val currentIndex = contracts.indexOfFirst { it.id.toLong() == journey.contractId }
        val labels = contracts.map { c ->
            if (c.id.toLong() == journey.contractId) "${c.title} (atual)" else c.title
        }.toTypedArray()

        // This value is changed by the item click listener and read when Trocar is pressed, so an
        // untouched picker keeps the journey's current contract selected.
        var selectedIndex = currentIndex
        val dialog = MaterialAlertDialogBuilder(activity)
            .setTitle("Trocar de Contrato")
            .setSingleChoiceItems(labels, currentIndex) { _, which -> selectedIndex = which }
            .setPositiveButton("Trocar") { _, _ ->
                val chosen = contracts.getOrNull(selectedIndex) ?: run {
                    // This branch is reached when nothing was ever selected, for example
                    // currentIndex -1 with no tap, because getOrNull(-1) returns null.
                    onDone(false); return@setPositiveButton
                }
                // Choosing the row marked "(atual)" is rejected here, so the repository is never
                // called for a no-op change.
                if (chosen.id.toLong() == journey.contractId) {
                    Toast.makeText(
                        activity,
                        "Este já é o contrato da jornada.",
                        Toast.LENGTH_SHORT
                    ).show()
                    onDone(false)
                    return@setPositiveButton
                }
                confirmSwitch(activity, journey, chosen, onDone)
            }
            .setNegativeButton("Cancelar") { _, _ -> onDone(false) }
            .create()
        EvotDialogs.paintButtons(dialog, activity, EvotDialogs.Kind.NEUTRAL)
        dialog.show()
    }

    private fun confirmSwitch(
        activity: AppCompatActivity,
        journey: Journey,
        chosen: Contract,
        onDone: (Boolean) -> Unit
    ) {
        // Cancelling at this second step still reports false, so the caller sees the same result
        // as cancelling in the picker.
        EvotDialogs.confirm(
            context = activity,
            title = "Trocar de Contrato",
            message = "Trocar o contrato da jornada para \"${chosen.title}\"?\n\n" +
                "A jornada continua — mesmo motorista, mesmo veículo.",
            positiveText = "Trocar contrato",
            kind = EvotDialogs.Kind.POSITIVE,
            onNegative = { onDone(false) },
            onPositive = { applySwitch(activity, journey, chosen, onDone) }
        )
    }

    private fun applySwitch(
        activity: AppCompatActivity,
        journey: Journey,
        chosen: Contract,
        onDone: (Boolean) -> Unit
    ) {
        activity.lifecycleScope.launch {
            val repo = JourneyRepository(
                (activity.application as App).database.journeyDao()
            )
            // The id is converted to Long to match journey.contractId. A false result is shown to
            // the user as the journey no longer being active.
            val ok = repo.updateActiveJourneyContract(
                journeyId = journey.id,
                contractId = chosen.id.toLong(),
                contractName = chosen.title
            )
            if (ok) {
                Toast.makeText(
                    activity,
                    "Contrato da jornada: ${chosen.title}",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                Toast.makeText(
                    activity,
                    "A jornada não está mais ativa — troca não aplicada.",
                    Toast.LENGTH_LONG
                ).show()
            }
            // The callback is invoked after the toast with the repository's result, so the caller
            // can refresh the menu only on success.
            onDone(ok)
        }
    }
}
