/*
 * Runs the screen where the operator opens a trip by choosing vehicle, contract, line, optionally
 * a route (service variant), and a departure from the local schedule. Choices cascade: a contract
 * loads its lines, a line loads its active routes, and a route filters the departure grid. When a
 * journey is active, vehicle and contract are inherited and locked, and the scheduled next
 * departure is preselected once. Starting a trip passes several gates in order: initial load
 * complete, all fields chosen, departure not cancelled today, readiness (journey only), location
 * permission and GPS. It then resolves the route, saves the Trip and opens Boarding.
 */
package com.cyvotix.validador.ui.screens.createTrip

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.cyvotix.validador.App
import com.cyvotix.validador.BaseActivity
import com.cyvotix.validador.R
import com.cyvotix.validador.data.model.Contract
import com.cyvotix.validador.data.model.Line
import com.cyvotix.validador.data.model.LineHour
import com.cyvotix.validador.data.model.ServiceVariant
import com.cyvotix.validador.data.model.Trip
import com.cyvotix.validador.data.model.Vehicle
import com.cyvotix.validador.data.model.sync.LoadCompletionEvaluator
import com.cyvotix.validador.data.model.sync.LoadManifest
import com.cyvotix.validador.data.model.sync.LoadResource
import com.cyvotix.validador.data.repository.CompanySettingsRepository
import com.cyvotix.validador.data.repository.JourneyRepository
import com.cyvotix.validador.data.repository.LineHourVariantExceptionRepository
import com.cyvotix.validador.data.repository.LoadManifestRepository
import com.cyvotix.validador.data.repository.ScheduledTripLocalRepository
import com.cyvotix.validador.data.repository.ServiceVariantRepository
import com.cyvotix.validador.data.services.ScheduleVariantResolutionService
import com.cyvotix.validador.databinding.ActivityCreateTripBinding
import com.cyvotix.validador.ui.screens.boarding.Boarding
import com.cyvotix.validador.ui.viewmodel.AppViewModelFactory
import com.cyvotix.validador.ui.viewmodel.ContractViewModel
import com.cyvotix.validador.ui.viewmodel.LineHourViewModel
import com.cyvotix.validador.ui.viewmodel.LineViewModel
import com.cyvotix.validador.ui.viewmodel.TripViewModel
import com.cyvotix.validador.ui.viewmodel.VehicleViewModel
import com.cyvotix.validador.ui.widget.EvotDialogs
import com.cyvotix.validador.ui.widget.ReadinessGateDialog
import com.cyvotix.validador.utils.DateTimeHelper
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.ValidatorKind
import com.cyvotix.validador.utils.ValidatorKindResolver
import com.cyvotix.validador.utils.ble.EvotBleReaderClient
import com.cyvotix.validador.utils.deviceUtilities
import com.cyvotix.validador.utils.journey.JourneyCreateTripPolicy
import com.cyvotix.validador.utils.location.LocationSource
import com.cyvotix.validador.utils.setupFullscreen
import com.cyvotix.validador.utils.status.BatteryMonitor
import com.cyvotix.validador.utils.status.DeviceReadiness
import com.cyvotix.validador.utils.status.LocationStatusMonitor
import com.cyvotix.validador.utils.status.NetworkMonitor
import com.cyvotix.validador.utils.status.ReadinessEvaluator
import com.cyvotix.validador.utils.status.StatusIndicatorsBinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Every spinner adapter here puts the hint at position 0, so data index i sits at position i + 1,
 * and a selected position of 0 or less means nothing was chosen.
 */
class CreateTripActivity : BaseActivity() {

    /**
     * Set in onCreateBase before any other member touches a view, since lateinit throws if it is
     * read earlier.
     */
    private lateinit var binding: ActivityCreateTripBinding

    // Contexto da jornada ativa (se houver) e estado da preseleção.
    private var journeyActive = false
    /**
     * Stays null with no active journey or no upcoming scheduled trip for the journey's vehicle;
     * with a journey active, null switches on the end-of-block hint.
     */
    private var preselectTarget: JourneyCreateTripPolicy.PreselectTarget? = null
    /**
     * Non-null exactly when an active journey imposes vehicle and contract; journeyActive is
     * derived from it.
     */
    private var inherited: JourneyCreateTripPolicy.Inherited? = null
    /**
     * Set to true on the first attempt even when the target line is missing, so later list
     * emissions never override what the operator picked by hand.
     */
    private var linePreselectApplied = false
    /**
     * Same one-shot rule for the departure; it is also set before the index lookup.
     */
    private var lineHourPreselectApplied = false
    // Lines of the contract chosen last; an earlier contract's list is dropped on a new choice.
    private var linesSource: LiveData<List<Line>>? = null

    /**
     * Lazy so the application object is only cast when a view model is first requested, after the
     * activity is attached.
     */
    private val factory: AppViewModelFactory by lazy {
        (application as App).viewModelFactory
    }

    /**
     * The view models below are scoped to this activity and built by the shared factory, so they
     * survive configuration changes.
     */
    private val vehicleViewModel: VehicleViewModel by viewModels { factory }
    private val contractViewModel: ContractViewModel by viewModels { factory }
    private val lineViewModel: LineViewModel by viewModels { factory }
    private val lineHourViewModel: LineHourViewModel by viewModels { factory }
    private val tripViewModel: TripViewModel by viewModels { factory }

    /**
     * Both flags start true and are only updated by their observers; the sync hint stays visible
     * while either is true.
     */
    private var vehiclesEmpty = true
    private var contractsEmpty = true
    /**
     * Ensures an empty catalog triggers at most one immediate sync per activity instance, however
     * many empty lists arrive.
     */
    private var requestedCatalogSync = false
    // Leitor BLE usado pelo gate de prontidão.
    private val bleReaderClient: EvotBleReaderClient by lazy {
        (application as App).bleReaderClient
    }

    // Status do device exibido no cabeçalho
    private val networkMonitor by lazy { NetworkMonitor(this) }
    /**
     * The monitors below are started in onResume and stopped in onPause, so their values are only
     * current while the screen is in front.
     */
    private val locationMonitor by lazy { LocationStatusMonitor(this) }
    private val batteryMonitor by lazy { BatteryMonitor(this) }

    // Subtipo do validador: o gate condiciona os itens de dispositivo ao tipo do device.
    private val validatorKind: ValidatorKind by lazy {
        // Resolved once per activity from device preferences; a change in preferences takes effect
        // the next time the screen opens.
        ValidatorKindResolver.effective(DevicePreferences.getInstance(this))
    }

    // Resolver de rota consciente de exceção.
    private val resolutionService: ScheduleVariantResolutionService by lazy {
        // Used only in proceedWithTripCreation, to settle which route the new trip follows.
        val app = application as App
        ScheduleVariantResolutionService(
            app.database.lineHourDao(),
            app.database.lineHourVariantExceptionDao(),
            app.database.serviceVariantDao()
        )
    }

    // Repositório de rotas: o seletor só oferece as variantes ativas da linha.
    private val serviceVariantRepository: ServiceVariantRepository by lazy {
        // Queried once per line choice by loadServiceVariantsForLine.
        val app = application as App
        ServiceVariantRepository(
            app.database, app.database.serviceVariantDao(),
            app.database.variantVersionDao(), app.database.variantStopDao()
        )
    }

    // Cancelamentos pontuais por data para sinalizar partidas que não rodam.
    private val lineHourVariantExceptionRepository by lazy {
        // Asked for today's cancellations each time the departure list is rebuilt.
        LineHourVariantExceptionRepository(
            (application as App).database.lineHourVariantExceptionDao()
        )
    }
    /**
     * Replaced on every departure list emission; validateAndStartTrip rejects a selection found
     * here, and the line hour adapter greys those entries out.
     */
    private var cancelledLineHourIds: Set<Long> = emptySet()

    // Rota atualmente selecionada.
    private var selectedServiceVariantId: Long? = null
    // Seleção explícita de rota do usuário, repassada à resolução da viagem.
    private var pendingExplicitServiceVariantId: Long? = null
    // The route lookup of the line chosen last; a new choice stops the earlier one.
    private var variantsJob: Job? = null

    // Acompanhamento do progresso da carga inicial.
    private val loadManifestRepository: LoadManifestRepository by lazy {
        // Only used by the initial-load monitor, which compares these local counts with the remote
        // manifest.
        val app = application as App
        LoadManifestRepository(applicationContext,
            app.database.passengerDao(),
            app.database.driverDao(),
            app.database.contractDao(),
            app.database.lineDao(),
            app.database.lineHourDao(),
            app.database.vehicleDao(),
            DevicePreferences.getInstance(this)
        )
    }

    /**
     * The form is built only after resolveJourneyContext finishes, because the spinner observers
     * read inherited and preselectTarget; listeners are attached before adapters so the first
     * selections already cascade.
     */
    override fun onCreateBase(savedInstanceState: Bundle?) {
        // Layout is inflated and set before status indicators or listeners refer to views in it.
        setupFullscreen()
        binding = ActivityCreateTripBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Indicadores de status
        StatusIndicatorsBinder.bind(
            this, binding.statusIndicators.root,
            networkMonitor, locationMonitor, batteryMonitor,
            (application as App).bleReaderClientIfEnabled
        )

        // All validation and the chain of gates start from this button.
        binding.btnStartTrip.setOnClickListener {    validateAndStartTrip()
        }

        binding.btnBackToMenu.setOnClickListener {
            // Leaves the screen without saving anything.
            finish()
        }

        // Runs before the coroutine below and returns immediately when the initial load is already
        // complete.
        startLoadProgressMonitor()

        // The steps run in order inside one coroutine; the first suspends on database reads, so
        // the rest wait for its result.
        lifecycleScope.launch {
            resolveJourneyContext()
            applyInheritanceLabels()
            applyJourneyEndAndBlockUi()
            setupDependentSpinnerListeners()
            setupInitialSpinners()
        }
    }

    /**
     * Runs on every resume; a failing query is swallowed by runCatching and treated like no
     * refusal, which hides the warning.
     */
    private fun showPendingSyncRefusalIfAny() {
        lifecycleScope.launch {
            val reason = runCatching {
                (application as App).database.tripDao().getLatestSyncRefusalReason()
            }.getOrNull()
            // A null, empty or whitespace-only reason counts as no refusal.
            if (!reason.isNullOrBlank()) {
                binding.tvSyncRefusalWarning.text =
                    "O servidor não aceitou a última viagem: $reason"
                binding.tvSyncRefusalWarning.visibility = View.VISIBLE
            } else {
                binding.tvSyncRefusalWarning.visibility = View.GONE
            }
        }
    }

    /**
     * Monitors restart here and the refusal warning is reread, so returning to the screen picks up
     * changes made in the meantime.
     */
    override fun onResume() {
        super.onResume()
        networkMonitor.start()
        locationMonitor.start()
        batteryMonitor.start()
        showPendingSyncRefusalIfAny()
    }

    /**
     * Stops what onResume started, keeping the start and stop calls paired.
     */
    override fun onPause() {
        super.onPause()
        networkMonitor.stop()
        locationMonitor.stop()
        batteryMonitor.stop()
    }

    // Com jornada ativa sem partida prevista, mostra a dica de fim do bloco.
    private fun applyJourneyEndAndBlockUi() {
        binding.btnEndJourney.visibility = View.GONE
        if (!journeyActive) {
            binding.tvEndOfBlockHint.visibility = View.GONE
            return
        }
        // With a journey but no scheduled next departure, the operator is told the block has
        // ended.
        binding.tvEndOfBlockHint.visibility = if (preselectTarget == null)
            View.VISIBLE else View.GONE
    }

    // Resolve a herança da jornada ativa e a próxima partida prevista do veículo
    // (dentro da tolerância configurada) para a preseleção.
    private suspend fun resolveJourneyContext() {
        val app = application as App
        val companySettings = CompanySettingsRepository(app.database.companySettingDao())
        val journeyRepo = JourneyRepository(app.database.journeyDao())
        // The active journey decides everything below; without one the method returns early.
        val active = journeyRepo.getActiveJourney()
        inherited = JourneyCreateTripPolicy.inherited(active)
        journeyActive = inherited != null
        // The null check on active is kept so the compiler can treat it as non-null below.
        if (!journeyActive || active == null) return

        val nowIso = DateTimeHelper.getCurrentIsoUtcDateTime()
        // Today's local date is derived from the current UTC timestamp, so the schedule lookup
        // uses the local day, not the UTC day.
        val todayIso = ScheduleVariantResolutionService.toLocalDate(nowIso)
        // The tolerance in minutes comes from company settings under this key and is widened to
        // Long for the repository call.
        val tol = companySettings.getInt(
            "journey.preselectToleranceMinutes"
        ).toLong()
        val nextTrip = ScheduledTripLocalRepository(app.database.scheduledTripLocalDao())
            .getNextScheduledTrip(active.vehicleId, todayIso, nowIso, tol)
        preselectTarget = JourneyCreateTripPolicy.preselectTarget(nextTrip)
    }

    // Labels dos itens herdados da jornada; os spinners de veículo e contrato
    // ficam ocultos. As seleções herdadas são aplicadas no setupInitialSpinners,
    // ao chegarem os dados observados.
    private fun applyInheritanceLabels() {
        val inh = inherited ?: return
        binding.tvVehicleLabel.text =
            "Veículo da jornada: ${inh.vehicleIdentifier ?: "#${inh.vehicleId}"}"
        binding.tvContractLabel.text =
            "Contrato da jornada: ${inh.contractName ?: "#${inh.contractId}"}"
        binding.spinnerVehicle.visibility = View.GONE
        binding.spinnerContract.visibility = View.GONE
    }

    /**
     * Carga inicial em andamento: mostra o progresso e força um sync imediato.
     * A abertura de viagem fica bloqueada até a carga estar completa.
     */
    private fun startLoadProgressMonitor() {
        // A completed load skips the panel, the sync and the polling.
        if (DevicePreferences.getInstance(this).loadComplete) return
        binding.loadProgressContainer.visibility = View.VISIBLE
        // Starts indeterminate until a manifest gives real totals.
        binding.loadProgressBar.isIndeterminate = true
        binding.tvLoadProgress.text = "Carga inicial: sincronizando..."

        (application as App).syncService.triggerImmediateSync()

        // repeatOnLifecycle cancels the block when the activity stops and relaunches it on the
        // next start, so monitorLoadProgress starts over with a fresh local manifest variable.
        lifecycleScope.launch {
            // Progress is polled only while the activity is started. Polling restarts from
            // the current state when the activity becomes visible again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The inner coroutine scope is passed so the loop can check for cancellation
                // itself between rounds.
                monitorLoadProgress(this)
            }
        }
    }

    // ── Monitoramento da carga inicial ───────────────────────────────────────────
    // Consulta em laço o manifesto remoto e as contagens locais e mostra o progresso.
    // Sem manifesto, mostra só o total já baixado e tenta de novo após 5s; com manifesto
    // incompleto, verifica de novo após 1s. Ao concluir, atualiza o estado e aguarda 5s.
    // Quando loadComplete fica true nas preferências, esconde o painel de progresso.

    private suspend fun monitorLoadProgress(scope: CoroutineScope) {
        // Kept across rounds, so once a fetch succeeds the same manifest totals are reused for the
        // rest of this run.
        var manifest: LoadManifest? = null
        while (true) {
            if (!scope.isActive) return
            // Checked at the top of every round, so completion written by refreshCompletionState
            // or by the sync itself ends the loop on the next pass.
            if (DevicePreferences.getInstance(this).loadComplete) break

            // One second is the default pause; the no-manifest and completed branches raise it to
            // five.
            var waitMs = 1000L
            if (manifest == null) {
                // Falha na busca mantém o manifesto nulo; nova tentativa na próxima rodada
                manifest = loadManifestRepository.fetchRemoteManifest().getOrNull()
            }
            // Local counts are read every round, whether or not the manifest is known.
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
                // Total expected is the sum over all resources in the evaluator's result.
                val totalExpected = result.perResource.sumOf { it.expected }
                val totalLocal = result.perResource.sumOf { minOf(it.local, it.expected) }
                // Integer percentage of the capped totals, e.g. 120 * 100 / 200 = 60; an empty
                // manifest with nothing expected shows 100.
                val percent = if (totalExpected > 0) totalLocal * 100 / totalExpected else 100

                binding.loadProgressBar.isIndeterminate = false
                binding.loadProgressBar.progress = percent
                if (!result.isComplete) {
                    // Names every resource the evaluator still reports as pending, using
                    // resourceLabel.
                    val faltam = result.pendingResources.joinToString(", ") { resourceLabel(it) }
                    binding.tvLoadProgress.text =
                        "Carga inicial: ${formatCount(totalLocal)} de " +
                                "${formatCount(totalExpected)} registros ($percent%) — faltam: $faltam"
                } else {
                    binding.tvLoadProgress.text = "Carga inicial: concluindo..."
                    // Persiste o estado de conclusão; a próxima rodada lê loadComplete
                    loadManifestRepository.refreshCompletionState()
                    waitMs = 5000L
                }
            }

            // delay is also a cancellation point, so a stop during the pause ends the loop here.
            delay(waitMs)
        }

        // Reached only through the loadComplete break, never through cancellation.
        binding.loadProgressContainer.visibility = View.GONE
    }

    /**
     * Groups thousands by the device locale, e.g. 12345 becomes "12,345" in English or "12.345" in
     * Brazilian Portuguese.
     */
    private fun formatCount(value: Int): String =
        String.format(java.util.Locale.getDefault(), "%,d", value)

    /**
     * Used as an expression over the enum, so the compiler requires a branch for every
     * LoadResource; a new resource fails to build until it gets a label here.
     */
    private fun resourceLabel(resource: LoadResource): String = when (resource) {
        LoadResource.PASSENGERS -> "passageiros"
        LoadResource.DRIVERS -> "motoristas"
        LoadResource.CONTRACTS -> "contratos"
        LoadResource.LINES -> "linhas"
        LoadResource.LINE_HOURS -> "horários"
        LoadResource.VEHICLES -> "veículos"
    }

    /**
     * Each emission rebuilds the adapter, which starts at position 0, so the inherited selection
     * is applied again after every rebuild.
     */
    private fun setupInitialSpinners() {
        // An empty vehicle list still gets an adapter holding only the hint.
        vehicleViewModel.vehicles.observe(this) { list ->
            setupVehicleSpinnerAdapter(binding.spinnerVehicle, list, "Selecione o veículo")
            // Catálogo vazio: mostra a dica e força um pull imediato.
            vehiclesEmpty = list.isEmpty()
            // Inherited ids are Long while entity ids are converted, so both sides are compared as
            // Long.
            lockInheritedSelection(binding.spinnerVehicle, list, inherited?.vehicleId) { it.id.toLong() }
            onCatalogStateChanged()
        }

        // Same pattern as vehicles, but a locked contract also starts loading its lines directly.
        contractViewModel.contracts.observe(this) { list ->
            setupContractSpinnerAdapter(binding.spinnerContract, list, "Selecione o contrato")
            contractsEmpty = list.isEmpty()
            // Returns null when there is no journey or the inherited contract is not in the list,
            // leaving line loading to the contract listener.
            val inheritedContract = lockInheritedSelection(binding.spinnerContract, list, inherited?.contractId) { it.id.toLong() }
            if (inheritedContract != null) {
                // Aplica a herança da jornada: observa linhas do contrato e, via
                // maybePreselectLine, pré-seleciona a linha prevista.
                observeLinesForContract(inheritedContract)
            }
            onCatalogStateChanged()
        }
    }

    /**
     * Called both for an inherited contract and from the contract listener; each call replaces the
     * previous line source.
     */
    private fun observeLinesForContract(contract: Contract) {
        binding.spinnerLine.isEnabled = true
        // Observers of the previous contract's lines are dropped first, so a late emission cannot
        // overwrite the new contract's list.
        linesSource?.removeObservers(this)
        linesSource = lineViewModel.getLinesByContract(contract.id)
        // Every emission rebuilds the line spinner and retries the one-shot preselection, which
        // only acts once.
        linesSource?.observe(this) { lines ->
            setupLineSpinnerAdapter(binding.spinnerLine, lines, "Selecione a linha")
            maybePreselectLine(lines)
        }
    }

    /**
     * Herança: quando a jornada impõe veículo/contrato, seleciona o item
     * correspondente e desabilita o spinner. Retorna o item selecionado (ou null).
     */
    private fun <T> lockInheritedSelection(
        spinner: Spinner, data: List<T>, targetId: Long?, idOf: (T) -> Long
    ): T? {
        if (targetId == null) return null
        val index = data.indexOfFirst { idOf(it) == targetId }
        if (index < 0) return null
        // Position comes before disabling, so the spinner shows the inherited item while the
        // operator cannot change it.
        spinner.setSelection(index + 1)    // +1: item de hint na posição 0
        spinner.isEnabled = false
        return data[index]
    }

    /**
     * Called from both catalog observers, so it always sees the latest state of both lists.
     */
    private fun onCatalogStateChanged() {
        val emptyCatalog = vehiclesEmpty || contractsEmpty
        binding.syncHintContainer.visibility =
            if (emptyCatalog) View.VISIBLE else View.GONE
        // The flag is set before the sync call, so repeated empty emissions request only one sync.
        if (emptyCatalog && !requestedCatalogSync) {
            requestedCatalogSync = true
            (application as App).syncService.triggerImmediateSync()
        }
    }

    /**
     * Attached before any adapter exists, so the first and every later selection runs through
     * these cascades.
     */
    private fun setupDependentSpinnerListeners() {
        binding.spinnerContract.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                binding.tvError.visibility = View.GONE
                // A real contract reloads lines; the hint stops line observation and empties the
                // line spinner.
                if (position > 0) {
                    val selectedContract = parent?.getItemAtPosition(position) as Contract
                    observeLinesForContract(selectedContract)
                } else {
                    // This@CreateTripActivity is needed because plain this inside the object means
                    // the listener, not the lifecycle owner.
                    linesSource?.removeObservers(this@CreateTripActivity)
                    resetAndDisableSpinner(binding.spinnerLine, "Selecione a linha")
                }
                // Any contract change invalidates the chosen departure, so the hour spinner is
                // always reset.
                resetAndDisableSpinner(binding.spinnerLineHour, "Selecione o horário")
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        binding.spinnerLine.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                binding.tvError.visibility = View.GONE
                // A real line starts the route lookup, which then decides how departures are
                // loaded.
                if (position > 0) {
                    val selectedLine = parent?.getItemAtPosition(position) as Line
                    loadServiceVariantsForLine(selectedLine.id)
                } else {
                    // Choosing the hint cancels a pending lookup so an older line's routes cannot
                    // appear afterwards.
                    variantsJob?.cancel()
                    hideServiceVariantPicker()
                    selectedServiceVariantId = null
                    resetAndDisableSpinner(binding.spinnerLineHour, "Selecione o horário")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        binding.spinnerServiceVariant.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                binding.tvError.visibility = View.GONE
                // An explicit route choice stores its id and reloads departures with that route as
                // the filter.
                if (position > 0) {
                    val selectedVariant = parent?.getItemAtPosition(position) as ServiceVariant
                    selectedServiceVariantId = selectedVariant.id
                    loadLineHoursForSelection()
                } else {
                    // Back on the hint, no route is selected and departures are unavailable until
                    // one is chosen.
                    selectedServiceVariantId = null
                    resetAndDisableSpinner(binding.spinnerLineHour, "Selecione o horário")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Carrega as variantes ativas da linha. 1 → usa direto; N → mostra o
     * seletor de rota; 0 → bloqueia a oferta (rota ainda não sincronizada).
     */
    private fun loadServiceVariantsForLine(lineId: Int) {
        // Cancelling first guarantees only the line chosen last can apply its result.
        variantsJob?.cancel()
        variantsJob = lifecycleScope.launch {
            val variants = serviceVariantRepository.getActiveByLineIdOnce(lineId.toLong())
            when {
                variants.isEmpty() -> {
                    hideServiceVariantPicker()
                    selectedServiceVariantId = null
                    // The line's departures stay disabled and an error explains the line cannot be
                    // used yet.
                    onNoServiceVariantAvailable()
                }
                variants.size == 1 -> {
                    hideServiceVariantPicker()
                    // The single route counts as selected even though the picker stays hidden.
                    selectedServiceVariantId = variants.first().id
                    loadLineHoursForSelection()
                }
                else -> {
                    showServiceVariantPicker(variants)
                    // With several routes no default is taken, so the operator must pick one
                    // before departures load.
                    selectedServiceVariantId = null   // exige escolha explícita
                    resetAndDisableSpinner(binding.spinnerLineHour, "Selecione o horário")
                }
            }
        }
    }

    /**
     * Filtro da grade pela variante selecionada: elementos da variante OU
     * comuns (serviceVariantId null); elementos de outra variante nunca aparecem.
     */
    private fun loadLineHoursForSelection() {
        // Enabled before data arrives; the adapter is replaced when the filtered list comes in.
        binding.spinnerLineHour.isEnabled = true
        lineHourViewModel.filteredHours.observe(this) { allHours ->
            val filtered = allHours.filter { hour ->
                hour.serviceVariantId == null || hour.serviceVariantId == selectedServiceVariantId
            }
            // Cancellation lookup is a suspend call, so the adapter and preselection wait for it
            // and always use the matching cancelled set.
            lifecycleScope.launch {
                cancelledLineHourIds = loadCancelledLineHourIds(filtered)
                setupLineHourSpinnerAdapter(binding.spinnerLineHour, filtered, "Selecione o horário", cancelledLineHourIds)
                maybePreselectLineHour(filtered)
            }
        }
        (binding.spinnerLine.selectedItem as? Line)?.let {
            lineHourViewModel.getLineHoursByLine(it.id)
        }
    }

    /**
     * Enables the picker and fills it, with the hint at position 0 so no route counts as chosen
     * yet.
     */
    private fun showServiceVariantPicker(variants: List<ServiceVariant>) {
        binding.labelServiceVariant.visibility = View.VISIBLE
        binding.spinnerServiceVariant.visibility = View.VISIBLE
        binding.spinnerServiceVariant.isEnabled = true
        setupServiceVariantSpinnerAdapter(binding.spinnerServiceVariant, variants, "Selecione a rota")
    }

    /**
     * Hiding does not clear selectedServiceVariantId; callers set it themselves.
     */
    private fun hideServiceVariantPicker() {
        binding.labelServiceVariant.visibility = View.GONE
        binding.spinnerServiceVariant.visibility = View.GONE
    }

    /**
     * With departures disabled at position 0, validation refuses to start a trip for this line.
     */
    private fun onNoServiceVariantAvailable() {
        resetAndDisableSpinner(binding.spinnerLineHour, "Selecione o horário")
        binding.tvError.text = "Esta linha ainda não tem rota sincronizada neste aparelho. " +
            "Conecte-se à internet para sincronizar antes de abrir a viagem."
        binding.tvError.visibility = View.VISIBLE
    }

    /** Preseleção da linha prevista, aplicada uma única vez. */
    private fun maybePreselectLine(lines: List<Line>) {
        val target = preselectTarget ?: return
        if (linePreselectApplied) return
        // The policy returns a data index; a negative value means the scheduled line is not in
        // this contract's list.
        val lineIdx = JourneyCreateTripPolicy.lineDataIndex(lines, target.lineId)
        linePreselectApplied = true
        if (lineIdx < 0) return
        binding.spinnerLine.setSelection(lineIdx + 1)   // dispara o carregamento de rotas e horários
    }

    /**
     * Preseleção da partida prevista, aplicada uma única vez. Se ela não estiver
     * na grade local, avisa o operador para selecionar manualmente.
     */
    private fun maybePreselectLineHour(hours: List<LineHour>) {
        val target = preselectTarget ?: return
        if (lineHourPreselectApplied) return
        lineHourPreselectApplied = true
        // Looked up in the route-filtered list, so a departure tagged with another route counts as
        // unavailable.
        val hourIdx = JourneyCreateTripPolicy.lineHourDataIndex(hours, target.lineHourId)
        if (hourIdx < 0) {
            Toast.makeText(
                this,
                "Horário previsto indisponível localmente; selecione manualmente.",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // Plus one for the hint at position 0.
        binding.spinnerLineHour.setSelection(hourIdx + 1)
    }

    /** Ids de partida cancelada (pontual por data) dentre os elementos da grade. */
    private suspend fun loadCancelledLineHourIds(hours: List<LineHour>): Set<Long> {
        // Id -1 marks the extra departure, which has no schedule row and is left out of the query.
        val ids = hours.filter { it.id != -1 }.map { it.id.toLong() }
        // Skips the repository call when only the extra departure or nothing is listed.
        if (ids.isEmpty()) return emptySet()
        val todayIso = ScheduleVariantResolutionService.toLocalDate(
            DateTimeHelper.getCurrentIsoUtcDateTime())
        return lineHourVariantExceptionRepository.getCancelledLineHourIds(ids, todayIso)
    }

    /**
     * The checks run from cheapest to most involved; each failure shows its message and stops
     * before any later gate.
     */
    private fun validateAndStartTrip() {
        // Carga inicial em andamento bloqueia a abertura da viagem.
        if (!DevicePreferences.getInstance(this).loadComplete) {
            showLoadIncompleteDialog()
            return
        }

        // Position 0 is the hint, and an empty spinner reports -1, so <= 0 rejects both cases for
        // all four fields.
        if (binding.spinnerVehicle.selectedItemPosition <= 0 ||
            binding.spinnerContract.selectedItemPosition <= 0 ||
            binding.spinnerLine.selectedItemPosition <= 0 ||
            binding.spinnerLineHour.selectedItemPosition <= 0) {
            binding.tvError.text = "Por favor, selecione uma opção em todos os campos."
            binding.tvError.visibility = View.VISIBLE
            return
        }

        // Partida cancelada por exceção de data não pode ser aberta.
        val selectedHour = binding.spinnerLineHour.selectedItem as? LineHour
        // Uses the set loaded with the current list, matching the greyed-out entries in the
        // spinner.
        if (selectedHour != null && selectedHour.id.toLong() in cancelledLineHourIds) {
            binding.tvError.text = "Esta partida não roda nesta data (cancelada)."
            binding.tvError.visibility = View.VISIBLE
            return
        }
        // Clears any earlier error once every check has passed.
        binding.tvError.visibility = View.GONE

        // Gate de prontidão só com jornada ativa; sem jornada, cria a viagem direto.
        openTripWithReadinessGate()
    }

    /**
     * Without a journey the readiness check is skipped; otherwise createNewTrip is handed to the
     * dialog as its continuation.
     */
    private fun openTripWithReadinessGate() {
        if (!journeyActive) { createNewTrip(); return }
        // Pending items depend on the validator kind, so device checks that do not apply to this
        // kind are left out.
        val pending = ReadinessEvaluator.pending(currentReadiness(), validatorKind)
        ReadinessGateDialog.evaluateOrPrompt(this, pending) { createNewTrip() }
    }

    /**
     * Location is refreshed first because its monitor may hold a stale value; network comes from
     * the running monitor.
     */
    private fun currentReadiness(): DeviceReadiness {
        locationMonitor.refresh()
        val kind = validatorKind
        // Itens do leitor BLE só contam quando o subtipo usa o leitor.
        return DeviceReadiness(
            bluetoothEnabled = if (kind.usesBleReader) bleReaderClient.isBluetoothEnabled else true,
            bleReaderConnected = if (kind.usesBleReader) bleReaderClient.state.value == EvotBleReaderClient.ConnectionState.CONNECTED else true,
            gpsEnabled = locationMonitor.enabled.value,
            networkAvailable = networkMonitor.available.value
        )
    }

    /**
     * Diálogo de carga incompleta.
     */
    private fun showLoadIncompleteDialog() {
        EvotDialogs.info(this,
            "Carga incompleta",
            "A carga inicial deste device ainda não terminou de " +
                "sincronizar. Abrir viagem fica bloqueado até a carga estar " +
                "completa — acompanhe o progresso na barra abaixo do formulário " +
                "(é preciso conexão com a internet)."
        )
    }

    /**
     * The hint string and the vehicles share one list; VehicleSpinnerAdapter gets the hint as
     * well.
     */
    private fun setupVehicleSpinnerAdapter(spinner: Spinner, data: List<Vehicle>, hint: String) {
        // The hint string and the vehicles share one list; the adapter shows each vehicle's identifier.
        val adapter = VehicleSpinnerAdapter(this, hint)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        adapter.add(hint)
        adapter.addAll(data)
        spinner.adapter = adapter
    }

    private fun setupContractSpinnerAdapter(spinner: Spinner, data: List<Contract>, hint: String) {
        // Typed as Any so the hint String and Contract items can share one list; every position
        // past 0 is cast to Contract.
        val adapter = object : ArrayAdapter<Any>(this, android.R.layout.simple_spinner_item) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                view.text = if (position == 0) hint else (getItem(position) as Contract).title
                // The closed spinner goes grey when disabled, so a locked inherited contract looks
                // read-only.
                tintSpinnerText(view, position == 0, parent.isEnabled)
                return view
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent) as TextView
                view.text = if (position == 0) hint else (getItem(position) as Contract).title
                // Drop-down rows only grey out the hint.
                tintSpinnerText(view, position == 0)
                return view
            }
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        adapter.add(hint)
        adapter.addAll(data)
        spinner.adapter = adapter
    }

    private fun setupServiceVariantSpinnerAdapter(spinner: Spinner, data: List<ServiceVariant>, hint: String) {
        // Same layout as the contract adapter, showing each route's name.
        val adapter = object : ArrayAdapter<Any>(this, android.R.layout.simple_spinner_item) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                view.text = if (position == 0) hint else (getItem(position) as ServiceVariant).name
                tintSpinnerText(view, position == 0, parent.isEnabled)
                return view
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent) as TextView
                view.text = if (position == 0) hint else (getItem(position) as ServiceVariant).name
                tintSpinnerText(view, position == 0)
                return view
            }
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        adapter.add(hint)
        // Adding one by one gives the same list as addAll.
        data.forEach { adapter.add(it) }
        spinner.adapter = adapter
    }

    /**
     * Same layout again, showing each line's title.
     */
    private fun setupLineSpinnerAdapter(spinner: Spinner, data: List<Line>, hint: String) {
        val adapter = object : ArrayAdapter<Any>(this, android.R.layout.simple_spinner_item) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                view.text = if (position == 0) hint else (getItem(position) as Line).title
                tintSpinnerText(view, position == 0, parent.isEnabled)
                return view
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent) as TextView
                view.text = if (position == 0) hint else (getItem(position) as Line).title
                tintSpinnerText(view, position == 0)
                return view
            }
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        adapter.add(hint)
        adapter.addAll(data)
        spinner.adapter = adapter
    }

    /**
     * The cancelled set is passed in as a snapshot; a new set only takes effect when the adapter
     * is rebuilt.
     */
    private fun setupLineHourSpinnerAdapter(
        spinner: Spinner, data: List<LineHour>, hint: String,
        cancelledLineHourIds: Set<Long> = emptySet()
    ) {
        // Rótulo do item: hint na posição 0, "Horário Extra" para a partida extra,
        // senão HH:MM marcado quando a partida está cancelada na data.
        fun labelFor(position: Int, item: Any?): String {
            // Hint first, so position 0 never reaches the casts below.
            if (position == 0) return hint
            // The extra departure is detected with a safe cast before the hard cast that follows.
            if ((item as? LineHour)?.id == -1) return "Horário Extra"
            val hour = item as LineHour
            // Only minutes are padded, e.g. hour 7 and minute 5 give "7:05", and 14:30 stays
            // "14:30".
            val label = "${hour.departureHour}:${hour.departureMinute.toString().padStart(2, '0')}"
            return if (hour.id.toLong() in cancelledLineHourIds) "$label (não roda)" else label
        }

        // Partidas canceladas não podem ser escolhidas.
        fun isSelectable(position: Int, item: Any?): Boolean {
            if (position == 0) return true
            val hour = item as? LineHour ?: return true
            return hour.id.toLong() !in cancelledLineHourIds
        }

        val adapter = object : ArrayAdapter<Any>(this, android.R.layout.simple_spinner_item) {
            // Returning false here makes the drop-down refuse to select that entry.
            override fun isEnabled(position: Int): Boolean = isSelectable(position, getItem(position))

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                view.text = labelFor(position, getItem(position))
                tintSpinnerText(view, position == 0, parent.isEnabled)
                return view
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent) as TextView
                val item = getItem(position)
                view.text = labelFor(position, item)
                // In the drop-down, cancelled departures are greyed like the hint.
                tintSpinnerText(view, position == 0, isSelectable(position, item))
                return view
            }
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        adapter.add(hint)
        adapter.addAll(data)
        spinner.adapter = adapter
    }

    /**
     * The single hint entry leaves the spinner at position 0, which validation treats as
     * unselected.
     */
    private fun resetAndDisableSpinner(spinner: Spinner, hint: String) {
        // Only the closed view is tinted, and it is always grey because its only entry is the
        // hint.
        val adapter = object : ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listOf(hint)) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                tintSpinnerText(view, true)
                return view
            }
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        spinner.isEnabled = false
    }

    /**
     * Grey marks the hint or a disabled spinner; anything else uses the primary text color.
     */
    internal fun tintSpinnerText(textView: TextView, isHint: Boolean, enabled: Boolean = true) {
        val colorRes = if (isHint || !enabled) R.color.gray else R.color.text_primary
        textView.setTextColor(ContextCompat.getColor(this, colorRes))
    }

    /**
     * The id is taken at this moment; it also holds the single route chosen automatically for a
     * one-route line.
     */
    private fun createNewTrip() {
        // A rota escolhida no seletor segue para a resolução da viagem
        // (null = não houve escolha explícita).
        pendingExplicitServiceVariantId = selectedServiceVariantId
        proceedToLocationChecks()
    }

    /**
     * Missing permission ends here with a dialog; a grant returns through
     * onRequestPermissionsResult, which calls createNewTrip again.
     */
    private fun proceedToLocationChecks() {
        if (!deviceUtilities.LocationUtils.hasLocationPermission(this)) {
            showLocationPermissionDialog()
            return
        }

        // Trip creation only continues from inside this callback, and only when location is
        // enabled.
        deviceUtilities.LocationUtils.checkLocationSettings(this) { isEnabled ->
            if (!isEnabled) {
                showEnableGpsDialog()
                return@checkLocationSettings
            }

            getCurrentLocationAndCreateTrip()
        }
    }

    /**
     * The button is locked before the request so a second tap cannot start another trip while
     * location is pending.
     */
    private fun getCurrentLocationAndCreateTrip() {
        setAcquiringLocationUi(true)
        // The callback gives the position text, which may be null, and its source; both go into
        // the trip.
        deviceUtilities.LocationUtils.getLocationWithSource(this) { latLngString, locationSource ->
            proceedWithTripCreation(latLngString, locationSource)
        }
    }

    // Trava o botão durante a aquisição de GPS.
    private fun setAcquiringLocationUi(acquiring: Boolean) {
        binding.btnStartTrip.isEnabled = !acquiring
        binding.btnStartTrip.text =
            if (acquiring) "Obtendo localização..." else "Iniciar Viagem"
        binding.progressBar.visibility =
            if (acquiring) View.VISIBLE else View.GONE
    }

    /**
     * Not cancelable, so the operator must either grant or decline.
     */
    private fun showLocationPermissionDialog() {
        EvotDialogs.confirm(
            context = this,
            title = "Permissão de Localização Necessária",
            message = "Para criar uma viagem, precisamos acessar sua localização. Por favor, conceda a permissão.",
            positiveText = "Conceder",
            kind = EvotDialogs.Kind.NEUTRAL,
            cancelable = false,
            onPositive = {
                requestLocationPermission()
            },
            onNegative = {
                Toast.makeText(this,
                    "Não é possível criar viagem sem localização",
                    Toast.LENGTH_SHORT).show()
            }
        )
    }

    /**
     * Asks for fine and coarse location together; the result arrives with
     * LOCATION_PERMISSION_REQUEST_CODE.
     */
    private fun requestLocationPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            LOCATION_PERMISSION_REQUEST_CODE
        )
    }

    /**
     * Opens the system location settings screen; declining only shows a toast.
     */
    private fun showEnableGpsDialog() {
        EvotDialogs.confirm(
            context = this,
            title = "GPS Desativado",
            message = "Para criar uma viagem, precisamos da sua localização. Por favor, ative o GPS.",
            positiveText = "Ativar GPS",
            kind = EvotDialogs.Kind.NEUTRAL,
            cancelable = false,
            onPositive = {
                startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            },
            onNegative = {
                Toast.makeText(this,
                    "Não é possível criar viagem sem GPS ativado",
                    Toast.LENGTH_SHORT).show()
            }
        )
    }

    /**
     * The hard casts rely on validateAndStartTrip having confirmed a real item at every position.
     */
    private fun proceedWithTripCreation(latLngString: String?, locationSource: LocationSource) {
        val selectedVehicle = binding.spinnerVehicle.selectedItem as Vehicle
        val selectedLine = binding.spinnerLine.selectedItem as Line
        val selectedLineHour = binding.spinnerLineHour.selectedItem as LineHour
        // Null when no driver is logged in; the trip is then saved without a driver.
        val selectedDriverId = DevicePreferences.getInstance(this).driverLogged?.toInt()
        val androidId = DevicePreferences.getInstance(this).androidId
        // The same timestamp is both the trip's departure time and the scheduled time used to
        // resolve its route.
        val departureTime = DateTimeHelper.getCurrentIsoUtcDateTime()

        // Posição ABSENT: a viagem é registrada mesmo assim, com a origem anotada.
        if (locationSource == LocationSource.ABSENT) {
            // Only logs; ABSENT still reaches the trip through locationSource.name.
            Log.w("LOCATION", "Viagem aberta sem posição de partida (origem ABSENT)")
        }

        // Route resolution and saving run in a coroutine tied to this activity.
        lifecycleScope.launch {
            // Resolve a rota da partida; a variante explícita do seletor é repassada.
            val resolvedVariantId = resolutionService.resolveForTrip(
                lineId = selectedLine.id,
                lineHourId = selectedLineHour.id,
                explicitServiceVariantId = pendingExplicitServiceVariantId,
                scheduledUtcIso = departureTime
            )
            // Fields are passed by position, so this order must match Trip's constructor; the null
            // slots are left unset.
            val newTrip = Trip(
                0,
                null,
                selectedLine.id,
                selectedLineHour.id,
                selectedVehicle.id,
                selectedDriverId,
                departureTime,
                latLngString,
                null,
                androidId,
                null,
                null,
                locationSource.name,
                resolvedVariantId
            )

            val selectedLineHourLabel = if (selectedLineHour.id == -1) {
                "Horário Extra"
            } else {
                "${selectedLineHour.departureHour}:${selectedLineHour.departureMinute.toString().padStart(2, '0')}"
            }

            // Navigation happens in the save callback, so Boarding only opens after addTrip
            // reports back.
            tripViewModel.addTrip(newTrip) {
                // A viagem aberta inicia a sessão de auto-fechamento (a recém-gravada é a atual).
                val app = application as App
                // Runs in the application scope because this activity finishes right away; it
                // reads the current trip and passes its mobile id to the auto-close coordinator.
                app.applicationScope.launch { app.database.tripDao().getCurrentTrip()?.let { app.autoCloseCoordinator.onTripOpened(it.mobileTripId) } }
                navigateToBoarding()
            }
        }
    }

    /**
     * Finishing removes the form, so going back from Boarding does not return to it.
     */
    private fun navigateToBoarding() {
        val intent = Intent(this, Boarding::class.java)
        startActivity(intent)
        finish()
    }

    private fun navigateToMainActivity() {
        val intent = Intent(this, com.cyvotix.validador.MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Only the first result is checked, and fine location is listed first in the request.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                if (grantResults.isNotEmpty() && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    // Restarts from createNewTrip, which takes the route id again and reruns the
                    // location checks.
                    createNewTrip()
                } else {
                    Toast.makeText(this,
                        "Permissão de localização negada",
                        Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult to recognise the answer to this screen's location
         * request.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1001
    }
}
