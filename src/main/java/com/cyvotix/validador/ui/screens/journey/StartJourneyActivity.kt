/*
 * Lets a logged-in driver pick a vehicle and a contract and then start a journey. Both spinners
 * are refilled from view-model LiveData, with a hint row at position 0. While either list is
 * empty, a sync hint is shown and one background sync is requested. On start, the selections and
 * the stored driver id are checked, a journey snapshot is built with JourneyFactory and saved
 * through JourneyStarter on lifecycleScope, and then MainActivity opens and this activity
 * finishes. The network, location and battery monitors run only between onResume and onPause.
 */
package com.cyvotix.validador.ui.screens.journey

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.cyvotix.validador.App
import com.cyvotix.validador.BaseActivity
import com.cyvotix.validador.MainActivity
import com.cyvotix.validador.R
import com.cyvotix.validador.data.model.Contract
import com.cyvotix.validador.data.model.Vehicle
import com.cyvotix.validador.data.repository.JourneyRepository
import com.cyvotix.validador.databinding.ActivityStartJourneyBinding
import com.cyvotix.validador.ui.viewmodel.ContractViewModel
import com.cyvotix.validador.ui.viewmodel.VehicleViewModel
import com.cyvotix.validador.data.local.TokenManager
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.journey.JourneyFactory
import com.cyvotix.validador.utils.journey.JourneyStarter
import com.cyvotix.validador.utils.status.BatteryMonitor
import com.cyvotix.validador.utils.status.LocationStatusMonitor
import com.cyvotix.validador.utils.status.NetworkMonitor
import com.cyvotix.validador.utils.status.StatusIndicatorsBinder

import kotlinx.coroutines.launch

import com.cyvotix.validador.utils.setupFullscreen

class StartJourneyActivity : BaseActivity() {

    /**
     * Assigned in onCreateBase before any listener or observer is registered; every later method
     * reads views through it.
     */
    private lateinit var binding: ActivityStartJourneyBinding

    private val factory by lazy { (application as App).viewModelFactory }
    private val vehicleViewModel: VehicleViewModel by viewModels { factory }
    private val contractViewModel: ContractViewModel by viewModels { factory }
    private val journeyRepository by lazy {
        JourneyRepository((application as App).database.journeyDao())
    }

    /**
     * Both flags start true, so the catalog counts as not ready until each observer has delivered
     * a non-empty list.
     */
    private var vehiclesEmpty: Boolean = true
    private var contractsEmpty: Boolean = true
    /**
     * Limits the catalog sync request to one per activity instance, even though
     * onCatalogStateChanged runs on every emission of either list.
     */
    private var requestedCatalogSync: Boolean = false

    // Trava anti-duplo-clique enquanto a gravacao da jornada acontece.
    private var starting: Boolean = false

    // Status geral (rede / GPS / bateria).
    private val networkMonitor by lazy { NetworkMonitor(this) }
    private val locationMonitor by lazy { LocationStatusMonitor(this) }
    private val batteryMonitor by lazy { BatteryMonitor(this) }

    override fun onCreateBase(savedInstanceState: Bundle?) {
        setupFullscreen(this)
        binding = ActivityStartJourneyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Indicadores: rede/GPS/bateria + leitor BLE.
        StatusIndicatorsBinder.bind(
            activity = this,
            container = binding.statusIndicators.root,
            networkMonitor = networkMonitor,
            locationMonitor = locationMonitor,
            batteryMonitor = batteryMonitor,
            bleReaderClient = (application as App).bleReaderClientIfEnabled
        )

        loadDriverIdentity()
        setupSpinners()

        binding.btnStartJourney.setOnClickListener {
            validateAndStartJourney()
        }

        binding.btnCancel.setOnClickListener {
            logout()
        }
    }

    override fun onResume() {
        super.onResume()
        networkMonitor.start()
        locationMonitor.start()
        batteryMonitor.start()
    }

    /**
     * Stops exactly the three monitors started in onResume, so they only report while the screen
     * is in the foreground.
     */
    override fun onPause() {
        super.onPause()
        networkMonitor.stop()
        locationMonitor.stop()
        batteryMonitor.stop()
    }

    private fun loadDriverIdentity() {
        // Le o id do motorista logado e resolve o nome no banco local.
        val driverId = DevicePreferences.getInstance(this).driverLogged?.toIntOrNull()
        // A missing or non-numeric stored id shows a fixed label and skips the database lookup.
        if (driverId == null) {
            binding.tvDriverName.text = "Motorista identificado"
            return
        }
        lifecycleScope.launch {
            val driver = (application as App).database.driverDao().getDriverById(driverId)
            // Whatever this label holds when the start button is tapped becomes the driverName
            // saved in the journey, so a tap before the lookup ends records the earlier text.
            binding.tvDriverName.text = driver?.name ?: "Motorista #$driverId"
        }
    }

    private fun setupSpinners() {
        // Each emission replaces the whole adapter with the hint plus the new list, and then
        // re-evaluates catalog readiness.
        vehicleViewModel.vehicles.observe(this) { list ->
            setupVehicleSpinnerAdapter(binding.spinnerVehicle, list, "Selecione o veículo")
            vehiclesEmpty = list.isEmpty()
            onCatalogStateChanged()
        }
        contractViewModel.contracts.observe(this) { list ->
            setupContractSpinnerAdapter(binding.spinnerContract, list, "Selecione o contrato")
            contractsEmpty = list.isEmpty()
            onCatalogStateChanged()
        }
    }

    /** Avisa do efeito de cache frio e dispara o sync de fundo se ainda faltar catalogo. */
    private fun onCatalogStateChanged() {
        // For example, two vehicles and zero contracts give catalogReady false, so the hint shows
        // and one sync is requested; once contracts arrive non-empty, the hint is hidden.
        val catalogReady = !vehiclesEmpty && !contractsEmpty
        binding.syncHintContainer.visibility =
            if (catalogReady) View.GONE else View.VISIBLE
        if (!catalogReady && !requestedCatalogSync) {
            requestedCatalogSync = true
            (application as App).syncService.triggerImmediateSync()
        }
    }

    private fun validateAndStartJourney() {
        // The flag is raised by setStartingUi(true) before the save coroutine launches, so a
        // second tap during the save returns here.
        if (starting) return // anti duplo-clique durante a gravacao da jornada
        binding.tvError.visibility = View.GONE

        val vehiclePosition = binding.spinnerVehicle.selectedItemPosition
        val contractPosition = binding.spinnerContract.selectedItemPosition

        // Position 0 is the hint row, and an empty adapter reports -1, so "<= 0" rejects both
        // cases.
        if (vehiclePosition <= 0 || contractPosition <= 0) {
            binding.tvError.text = "Selecione o veículo e o contrato para iniciar a jornada."
            binding.tvError.visibility = View.VISIBLE
            return
        }

        // Every position above 0 holds an object added through addAll after the hint string, so
        // these casts match the adapter contents.
        val vehicle = binding.spinnerVehicle.selectedItem as Vehicle
        val contract = binding.spinnerContract.selectedItem as Contract

        // The same stored id is parsed as Long here for the journey record; a missing or
        // non-numeric value blocks the start.
        val driverId = DevicePreferences.getInstance(this).driverLogged?.toLongOrNull()
        if (driverId == null) {
            binding.tvError.text = "Sessão do motorista inválida. Faça login novamente."
            binding.tvError.visibility = View.VISIBLE
            return
        }

        // Snapshot do motorista gravado junto na jornada.
        val driverIdentifier = TokenManager(this).getDriverIdentifier()
        val driverName = binding.tvDriverName.text?.toString()

        // Builds the journey as a snapshot of the driver, vehicle and contract. The vehicle label
        // uses the identifier and falls back to the plate, matching the spinner text.
        val journey = JourneyFactory.build(
            driverId = driverId,
            driverIdentifier = driverIdentifier,
            driverName = driverName,
            vehicleId = vehicle.id.toLong(),
            vehicleIdentifier = vehicle.identifier ?: vehicle.plate,
            contractId = contract.id.toLong(),
            contractName = contract.title
        )

        // Disables the button and sets the guard synchronously, before the coroutine runs.
        setStartingUi(true)
        // Gives JourneyStarter a callback that requests an immediate sync through the app's sync
        // service.
        val starter = JourneyStarter(journeyRepository) {
            (application as App).syncService.triggerImmediateSync()
        }
        // MainActivity opens only after start returns. If the lifecycle is destroyed first,
        // lifecycleScope cancels the coroutine and no navigation happens.
        lifecycleScope.launch {
            starter.start(journey)
            startActivity(Intent(this@StartJourneyActivity, MainActivity::class.java))
            finish()
        }
    }

    /** Mostra o estado "iniciando": desabilita o botao e exibe a barrinha de progresso. */
    private fun setStartingUi(inProgress: Boolean) {
        // This flag is the same guard that validateAndStartJourney checks on entry.
        starting = inProgress
        binding.btnStartJourney.isEnabled = !inProgress
        binding.btnStartJourney.text = if (inProgress) "Iniciando..." else "Iniciar jornada"
        binding.progressBar.visibility = if (inProgress) View.VISIBLE else View.GONE
    }

    private fun setupVehicleSpinnerAdapter(
        spinner: Spinner,
        data: List<Vehicle>,
        hint: String
    ) {
        // The adapter is typed Any so that the hint String and the Vehicle objects can share one
        // list.
        val adapter = object : ArrayAdapter<Any>(
            this,
            android.R.layout.simple_spinner_item
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                // bind evaluates the label lambda only for positions above 0, so the Vehicle cast
                // never runs on the hint string.
                bind(view, position, hint) { (getItem(position) as Vehicle).let { it.identifier ?: it.plate } }
                return view
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent)
                bind(view, position, hint) { (getItem(position) as Vehicle).let { it.identifier ?: it.plate } }
                return view
            }
        }

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // The hint is added before the data, which shifts each vehicle to index + 1; the
        // validation's "> 0" check relies on this.
        adapter.add(hint)
        adapter.addAll(data)
        spinner.adapter = adapter
    }

    private fun setupContractSpinnerAdapter(
        spinner: Spinner,
        data: List<Contract>,
        hint: String
    ) {
        // This mirrors the vehicle adapter, but labels each row with the contract title.
        val adapter = object : ArrayAdapter<Any>(
            this,
            android.R.layout.simple_spinner_item
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                bind(view, position, hint) { (getItem(position) as Contract).title }
                return view
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent)
                bind(view, position, hint) { (getItem(position) as Contract).title }
                return view
            }
        }

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // As with vehicles, the hint comes first so that contracts occupy positions 1 and up.
        adapter.add(hint)
        adapter.addAll(data)
        spinner.adapter = adapter
    }

    private fun bind(view: View, position: Int, hint: String, label: () -> String): View {
        val textView = view.findViewById<TextView>(android.R.id.text1)
        // Rows are recycled, so both the text and the colour are set on every call; the hint is
        // drawn grey and real items use the primary text colour.
        textView.text = if (position == 0) hint else label()
        textView.setTextColor(
            ContextCompat.getColor(
                this,
                if (position == 0) R.color.gray else R.color.text_primary
            )
        )
        return view
    }

}
