/*
 * Home screen for a driver's working journey. It shows the journey header (driver, contract,
 * vehicle) and the open trip's line and departure time, and it enables menu actions through
 * HomeMenuStatePolicy. The header comes from one repository read into activeJourney, while
 * currentTrip follows tripViewModel's observed trip. Both paths end in applyMenuState, so the
 * buttons reflect whichever result arrived last. Closing a trip goes through a confirm dialog, a
 * location fetch, tripFinishCoordinator.finish under a progress dialog, and then MainActivity.
 * Ending the journey re-reads the database, asks for confirmation, ends the journey, logs out and
 * returns to MainActivity.
 */
package com.cyvotix.validador.ui.screens.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.cyvotix.validador.App
import com.cyvotix.validador.BaseActivity
import com.cyvotix.validador.BuildConfig
import com.cyvotix.validador.MainActivity
import com.cyvotix.validador.R
import com.cyvotix.validador.data.model.Journey
import com.cyvotix.validador.data.model.Line
import com.cyvotix.validador.data.model.LineHour
import com.cyvotix.validador.data.model.Trip
import com.cyvotix.validador.data.repository.JourneyRepository
import com.cyvotix.validador.data.repository.ScheduledTripLocalRepository
import com.cyvotix.validador.data.repository.TripRepository
import com.cyvotix.validador.data.services.ScheduleVariantResolutionService
import com.cyvotix.validador.data.local.TokenManager
import com.cyvotix.validador.ui.screens.boarding.Boarding
import com.cyvotix.validador.ui.screens.createTrip.CreateTripActivity
import com.cyvotix.validador.ui.screens.schedule.ScheduleGridActivity
import com.cyvotix.validador.ui.screens.settings.SettingsActivity
import com.cyvotix.validador.ui.viewmodel.AppViewModelFactory
import com.cyvotix.validador.ui.viewmodel.AuthViewModel
import com.cyvotix.validador.ui.viewmodel.AuthViewModelFactory
import com.cyvotix.validador.ui.viewmodel.DriverViewModel
import com.cyvotix.validador.ui.viewmodel.LineHourViewModel
import com.cyvotix.validador.ui.viewmodel.LineViewModel
import com.cyvotix.validador.ui.viewmodel.TripViewModel
import com.cyvotix.validador.ui.widget.EvotDialogs
import com.cyvotix.validador.utils.DateTimeHelper
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.deviceUtilities
import com.cyvotix.validador.utils.journey.EndJourneyAvailability
import com.cyvotix.validador.utils.journey.FinishTripOutcome
import com.cyvotix.validador.utils.journey.JourneyCloseCoordinator
import com.cyvotix.validador.utils.journey.JourneyEndActionPolicy
import com.cyvotix.validador.utils.journey.JourneyEnder
import com.cyvotix.validador.utils.status.BatteryMonitor
import com.cyvotix.validador.utils.status.LocationStatusMonitor
import com.cyvotix.validador.utils.status.NetworkMonitor
import com.cyvotix.validador.utils.status.StatusIndicatorsBinder
import com.cyvotix.validador.utils.trip.TripFinishCoordinator

import kotlinx.coroutines.launch

import com.cyvotix.validador.utils.setupFullscreen

class HomeActivity : BaseActivity() {

    /**
     * Resolved lazily on first view-model access from the application's shared factory; every view
     * model here except authViewModel is built by it.
     */
    private val factory: AppViewModelFactory by lazy { (application as App).viewModelFactory }

    private val lineViewModel: LineViewModel by viewModels { factory }
    private val lineHourViewModel: LineHourViewModel by viewModels { factory }
    private val driverViewModel: DriverViewModel by viewModels { factory }
    private val tripViewModel: TripViewModel by viewModels { factory }
    /**
     * AuthViewModel gets its own factory over TokenManager and DevicePreferences; this screen only
     * calls logout on it, after ending a journey or when a trip finish reports LOGOUT.
     */
    private val authViewModel: AuthViewModel by viewModels {
        AuthViewModelFactory(TokenManager(this), DevicePreferences.getInstance(this))
    }

    /**
     * Lazy, so these repositories are only built when a trip is actually closed;
     * tripFinishCoordinator receives this same instance.
     */
    private val journeyCloseCoordinator: JourneyCloseCoordinator by lazy {
        val database = (application as App).database
        JourneyCloseCoordinator(
            journeyRepository = JourneyRepository(database.journeyDao()),
            scheduledTripLocalRepository = ScheduledTripLocalRepository(database.scheduledTripLocalDao())
        )
    }
    /**
     * Built separately from journeyCloseCoordinator, with its own repository objects over the same
     * DAOs; only executarEncerrarJornada uses it.
     */
    private val journeyEnder: JourneyEnder by lazy {
        val database = (application as App).database
        JourneyEnder(
            journeyRepository = JourneyRepository(database.journeyDao()),
            scheduledTripLocalRepository = ScheduledTripLocalRepository(database.scheduledTripLocalDao())
        )
    }
    /**
     * Shares the same journeyCloseCoordinator instance as the screen. finish() can await a full
     * sync through syncNow, and it reports each closed trip id to the app's
     * autoCloseCoordinator.
     */
    private val tripFinishCoordinator: TripFinishCoordinator by lazy {
        val appRef = application as App
        TripFinishCoordinator(
            tripRepository = TripRepository(appRef.database.tripDao()),
            journeyCloseCoordinator = journeyCloseCoordinator,
            syncNow = { appRef.syncService.syncNowAwait() },
            onAutoCloseTripClosed = { tripId -> appRef.autoCloseCoordinator.onTripClosed(tripId) }
        )
    }

    /**
     * Bound in onCreateBase; reading any of these before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tvDriverName: TextView
    private lateinit var tvDriverRegister: TextView
    private lateinit var tvContract: TextView
    private lateinit var tvVehicle: TextView
    private lateinit var tvLine: TextView
    private lateinit var tvTime: TextView
    private lateinit var tvVersion: TextView
    private lateinit var btnGradeHorarios: View
    private lateinit var btnAbrirViagem: Button
    private lateinit var btnTrocarContrato: View
    private lateinit var btnConfiguracoes: View
    private lateinit var btnFecharViagem: View
    private lateinit var btnEncerrarJornada: View

    /**
     * Lazy, but StatusIndicatorsBinder.bind receives all three during onCreateBase, so they are
     * constructed there; start and stop follow onResume and onPause.
     */
    private val networkMonitor by lazy { NetworkMonitor(this) }
    private val locationMonitor by lazy { LocationStatusMonitor(this) }
    private val batteryMonitor by lazy { BatteryMonitor(this) }

    /**
     * activeJourney and currentTrip are the only inputs to applyMenuState; null means no active
     * journey or no open trip.
     */
    private var activeJourney: Journey? = null
    private var currentTrip: Trip? = null
    private var currentLine: Line? = null
    private var currentLineHour: LineHour? = null

    override fun onCreateBase(savedInstanceState: Bundle?) {
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_home)

        val statusIndicators: View = findViewById(R.id.statusIndicators)
        StatusIndicatorsBinder.bind(
            this,
            statusIndicators,
            networkMonitor,
            locationMonitor,
            batteryMonitor,
            (application as App).bleReaderClientIfEnabled
        )

        tvDriverName = findViewById(R.id.tvDriverName)
        tvDriverRegister = findViewById(R.id.tvDriverRegister)
        tvContract = findViewById(R.id.tvContract)
        tvVehicle = findViewById(R.id.tvVehicle)
        tvLine = findViewById(R.id.tvLine)
        tvTime = findViewById(R.id.tvTime)
        tvVersion = findViewById(R.id.tvVersion)
        btnGradeHorarios = findViewById(R.id.btnGradeHorarios)
        btnAbrirViagem = findViewById(R.id.btnAbrirViagem)
        btnTrocarContrato = findViewById(R.id.btnTrocarContrato)
        btnConfiguracoes = findViewById(R.id.btnConfiguracoes)
        btnFecharViagem = findViewById(R.id.btnFecharViagem)
        btnEncerrarJornada = findViewById(R.id.btnEncerrarJornada)

        // All views are bound before this point, because loadJourneyHeader and the trip observer
        // both end in applyMenuState, which touches the lateinit buttons.
        setupFullscreen(this)
        setupObservers()
        setupButtonListeners()
        loadJourneyHeader()
        observeCurrentTrip()
        // Plain version text first; applyVersionPolicyBadge may then replace it and recolor it.
        tvVersion.text = "v${BuildConfig.VERSION_NAME}"
        applyVersionPolicyBadge()
    }

    override fun onResume() {
        super.onResume()
        networkMonitor.start()
        locationMonitor.start()
        batteryMonitor.start()
    }

    override fun onPause() {
        super.onPause()
        networkMonitor.stop()
        locationMonitor.stop()
        batteryMonitor.stop()
    }

    /**
     * Aplica ao badge `tvVersion` o estado da versão salvo em [DevicePreferences].
     */
    private fun applyVersionPolicyBadge() {
        val prefs = DevicePreferences.getInstance(this)
        // The hard check runs first, so it wins when both flags are set. When neither is set, the
        // plain version set in onCreateBase stays, in its default color.
        when {
            // With the hard flag set and a grace value stored, the text becomes the version plus
            // "atualização necessária (prazo: <value>)" in danger color; without a grace value the
            // deadline part is dropped.
            prefs.versionBelowHard -> {
                val graceUtc = prefs.versionGraceExpiresUtc
                tvVersion.text = if (graceUtc != null) {
                    "v${BuildConfig.VERSION_NAME} — atualização necessária (prazo: $graceUtc)"
                } else {
                    "v${BuildConfig.VERSION_NAME} — atualização necessária"
                }
                tvVersion.setTextColor(ContextCompat.getColor(this, R.color.danger_primary))
            }
            prefs.versionBelowSoft -> {
                tvVersion.text = "v${BuildConfig.VERSION_NAME} — atualização necessária"
                tvVersion.setTextColor(ContextCompat.getColor(this, R.color.warn_primary))
            }
        }
    }

    /**
     * Runs on lifecycleScope (main dispatcher), so the TextView writes are on the UI thread;
     * calling it again after a contract switch re-reads the journey and refreshes activeJourney.
     */
    private fun loadJourneyHeader() {
        lifecycleScope.launch {
            val repo = JourneyRepository((application as App).database.journeyDao())
            activeJourney = repo.getActiveJourney()
            val journey = activeJourney
            if (journey != null) {
                // Fallbacks when names are missing: "Motorista", then "Contrato #<contractId>"
                // (contractId 12 gives "Contrato #12"), and "· #<vehicleId>" for the vehicle.
                tvDriverName.text = journey.driverName ?: "Motorista"
                tvContract.text = journey.contractName ?: "Contrato #${journey.contractId}"
                tvVehicle.text = "· ${journey.vehicleIdentifier ?: "#${journey.vehicleId}"}"
                // The registration line is not set here; it arrives asynchronously through the
                // driver observer in setupObservers.
                driverViewModel.getDriverById(journey.driverId.toInt())
            } else {
                tvDriverName.text = "Motorista"
                tvContract.text = ""
                tvVehicle.text = ""
            }
            applyMenuState()
        }
    }

    private fun setupObservers() {
        // A null driver keeps whatever registration text was shown before.
        driverViewModel.driver.observe(this) { driver ->
            if (driver != null) {
                tvDriverRegister.text = "Matrícula ${driver.registration}"
            }
        }

        // A null line clears currentLine but leaves tvLine's old text in place.
        lineViewModel.line.observe(this) { line ->
            currentLine = line
            if (line != null) {
                tvLine.text = line.title
            }
        }

        lineHourViewModel.lineHour.observe(this) { lineHour ->
            currentLineHour = lineHour
            // departureHour 7 and departureMinute 5 give "· 07:05". With no line hour, a trip
            // whose lineHourId is -1 shows "· Horário Extra"; otherwise it shows "· --:--".
            tvTime.text = if (lineHour != null) {
                "· %02d:%02d".format(lineHour.departureHour, lineHour.departureMinute)
            } else if (currentTrip?.lineHourId == -1) {
                "· Horário Extra"
            } else {
                "· --:--"
            }
        }
    }

    private fun observeCurrentTrip() {
        val journeyDivider = findViewById<View>(R.id.journeyDivider)
        val tripInfoRow = findViewById<View>(R.id.tripInfoRow)

        // When the trip becomes null, only the divider and trip row are hidden; tvLine and tvTime
        // keep their last text.
        tripViewModel.currentTrip.observe(this) { trip ->
            currentTrip = trip
            val visibility = if (trip != null) View.VISIBLE else View.GONE
            journeyDivider.visibility = visibility
            tripInfoRow.visibility = visibility

            if (trip != null) {
                trip.lineId?.let { lineViewModel.getLineById(it) }
                // -1 marks an extra departure with no line-hour record, so the label is set
                // directly and no lookup is made; a null lineHourId triggers neither.
                trip.lineHourId?.let { id ->
                    if (id == -1) {
                        tvTime.text = "· Horário Extra"
                    } else {
                        lineHourViewModel.getLineHourById(id)
                    }
                }
            }
            // Runs on every emission, so opening or closing a trip immediately re-gates the
            // buttons.
            applyMenuState()
        }
    }

    private fun applyMenuState() {
        // The policy only sees these two booleans; nothing else on this screen affects which
        // buttons are enabled.
        val state = HomeMenuStatePolicy.state(
            hasActiveJourney = activeJourney != null,
            hasOpenTrip = currentTrip != null
        )

        applyButtonState(btnGradeHorarios, state.gradeEnabled)
        applyButtonState(btnAbrirViagem, state.abrirViagemEnabled)
        btnAbrirViagem.text = when (state.tripButtonMode) {
            HomeMenuStatePolicy.TripButtonMode.OPEN_TRIP -> "Abrir Viagem"
            HomeMenuStatePolicy.TripButtonMode.RETURN_TO_BOARDING -> "Voltar ao Embarque"
        }
        applyButtonState(btnTrocarContrato, state.trocarContratoEnabled)
        applyButtonState(btnConfiguracoes, state.configuracoesEnabled)
        applyButtonState(btnFecharViagem, state.fecharViagemEnabled)
        applyButtonState(btnEncerrarJornada, state.encerrarJornadaEnabled)
    }

    private fun applyButtonState(button: View, enabled: Boolean) {
        button.isEnabled = enabled
        // Only three buttons have a reason label; for the others disabledReasonFor returns null,
        // and only isEnabled changes.
        disabledReasonFor(button)?.visibility =
            if (enabled) View.GONE else View.VISIBLE
    }

    private fun disabledReasonFor(button: View): View? = when (button.id) {
        R.id.btnTrocarContrato -> findViewById(R.id.tvTrocarContratoReason)
        R.id.btnFecharViagem -> findViewById(R.id.tvFecharViagemReason)
        R.id.btnEncerrarJornada -> findViewById(R.id.tvEncerrarJornadaReason)
        else -> null
    }

    private fun setupButtonListeners() {
        btnGradeHorarios.setOnClickListener { openScheduleGrid() }
        btnAbrirViagem.setOnClickListener { onTripButtonClicked() }
        btnTrocarContrato.setOnClickListener { showContractSwitchDialog() }
        btnConfiguracoes.setOnClickListener { navigateToSettingsActivity() }
        btnFecharViagem.setOnClickListener { finishTrip() }
        btnEncerrarJornada.setOnClickListener { onEncerrarJornadaClicked() }
    }

    /**
     * An open trip sends the driver back to Boarding; without one, CreateTripActivity starts. Home
     * finishes either way, so it leaves the back stack.
     */
    private fun onTripButtonClicked() {
        val next = if (currentTrip != null) {
            Boarding::class.java
        } else {
            CreateTripActivity::class.java
        }
        startActivity(Intent(this, next))
        finish()
    }

    private fun openScheduleGrid() {
        startActivity(Intent(this, ScheduleGridActivity::class.java))
    }

    private fun showContractSwitchDialog() {
        // Does nothing until loadJourneyHeader has stored a journey.
        val journey = activeJourney ?: return
        if (currentTrip != null) return // rule: cannot change contract with open trip
        // The callback's flag is true when a new contract was chosen; then an immediate sync is
        // requested and the header reloads to show the new contract.
        ContractSwitchDialog.show(this, journey) { newSelected ->
            if (newSelected) {
                (application as App).syncService.triggerImmediateSync()
                loadJourneyHeader()
            }
        }
    }

    private fun onEncerrarJornadaClicked() {
        // Re-reads the active journey and current trip from the database instead of the cached
        // fields, so the check uses persisted state even if observers lag.
        lifecycleScope.launch {
            val hasActiveJourney = JourneyRepository(
                (application as App).database.journeyDao()
            ).getActiveJourney() != null
            val hasStartedTrip = (application as App).database.tripDao().getCurrentTrip() != null
            val availability = JourneyEndActionPolicy.availability(hasActiveJourney, hasStartedTrip)

            // Every other availability returns silently, with no message to the user.
            if (availability == EndJourneyAvailability.AVAILABLE) {
                confirmarEncerrarJornada()
            }
        }
    }

    private fun confirmarEncerrarJornada() {
        EvotDialogs.confirm(
            context = this,
            title = "Encerrar Jornada",
            message = "Deseja realmente encerrar a jornada? Você precisará se identificar novamente.",
            positiveText = "Encerrar jornada",
            kind = EvotDialogs.Kind.DESTRUCTIVE
        ) {
            executarEncerrarJornada()
        }
    }

    /**
     * Order matters: the journey is ended with the current UTC time, then the session is logged
     * out, then MainActivity opens and Home finishes.
     */
    private fun executarEncerrarJornada() {
        lifecycleScope.launch {
            val currentDateTime = DateTimeHelper.getCurrentIsoUtcDateTime()
            journeyEnder.endActiveJourney(currentDateTime)
            authViewModel.logout()
            navigateToMainActivity()
        }
    }

    private fun navigateToMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun navigateToSettingsActivity() {
        startActivity(Intent(this, SettingsActivity::class.java))
        finish()
    }

    private fun finishTrip() {
        // Confirmation leads to a location request; the trip is only closed once a position is
        // available.
        EvotDialogs.confirm(
            this, "Fechar Viagem", "Deseja realmente encerrar a viagem atual?",
            positiveText = "Fechar viagem", kind = EvotDialogs.Kind.DESTRUCTIVE
        ) { getCurrentLocationAndFinishTrip() }
    }

    private fun getCurrentLocationAndFinishTrip() {
        // On success, the end time is taken when the location arrives, and the lat/lng string is
        // used as the trip's end location.
        deviceUtilities.LocationUtils.getLatLngString(
            this,
            { latLng ->
                val currentDateTime = DateTimeHelper.getCurrentIsoUtcDateTime()
                finishTripWithForcedSync(currentDateTime, latLng)
            },
            { error -> showLocationErrorDialog(error) }
        )
    }

    /**
     * The progress dialog stays up while finish runs, including any awaited full sync through
     * syncNow.
     */
    private fun finishTripWithForcedSync(endTripGmt: String, endLocation: String) {
        val loadingDialog = EvotDialogs.progress(
            this, "Encerrando viagem", "Sincronizando os dados da viagem com o servidor..."
        )
        lifecycleScope.launch {
            // A second timestamp, taken separately from endTripGmt, is converted to the local
            // service date that finish uses for schedule handling.
            val nowIso = DateTimeHelper.getCurrentIsoUtcDateTime()
            val serviceDate = ScheduleVariantResolutionService.toLocalDate(nowIso)
            val outcome = tripFinishCoordinator.finish(
                endTripGmt = endTripGmt,
                endLocation = endLocation,
                nowUtcIso = nowIso,
                todayLocalDate = serviceDate
            )
            loadingDialog.dismiss()
            // Only the LOGOUT outcome clears the session; every outcome returns to MainActivity.
            if (outcome == FinishTripOutcome.LOGOUT) {
                authViewModel.logout()
            }
            navigateToMainActivity()
        }
    }

    private fun showLocationErrorDialog(error: Exception) {
        // A denied permission arrives as SecurityException and gets a specific prompt; any other
        // error shows its localized message.
        val message = when (error) {
            is SecurityException -> "Permissão de localização negada. Por favor, conceda a permissão."
            else -> "Não foi possível obter sua localização. Erro: ${error.localizedMessage}"
        }
        // Retrying starts over at the confirmation dialog, so the driver confirms again before the
        // location is requested.
        EvotDialogs.retry(this, "Erro de Localização", message) { finishTrip() }
    }
}
