/*
 * Performs the device's first full data load. It refreshes the driver token, reads a remote
 * manifest to estimate how many passenger pages to expect, then fetches SQL insert commands for
 * contracts, drivers, passengers and vehicles. Each step runs only from the previous step's
 * success callback. When all four results are held, it runs them as one batch through the insert
 * service, saves preference flags and opens the main screen. The progress bar moves through fixed
 * percentage bands. Every failure goes through handleError, which may renew the session once and
 * otherwise offers a retry that restarts the whole chain.
 */
package com.cyvotix.validador.ui.screens.initialBackup

import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.cyvotix.validador.MainActivity
import com.cyvotix.validador.R
import com.cyvotix.validador.data.local.AppDatabase
import com.cyvotix.validador.data.local.TokenManager
import com.cyvotix.validador.data.local.TokenRenewalManager
import com.cyvotix.validador.data.remote.HttpStatusException
import com.cyvotix.validador.data.repository.LoadManifestRepository
import com.cyvotix.validador.data.services.ContractService
import com.cyvotix.validador.data.services.DriverService
import com.cyvotix.validador.data.services.PassengerService
import com.cyvotix.validador.data.services.VehicleService
import com.cyvotix.validador.devicePrefs
import com.cyvotix.validador.ui.widget.EvotDialogs
import com.cyvotix.validador.utils.DateTimeHelper
import com.cyvotix.validador.utils.DbInsertService
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.deviceUtilities

import com.cyvotix.validador.utils.setupFullscreen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InitialBackupActivity : AppCompatActivity() {

    // Views
    private lateinit var progressBar: ProgressBar
    private lateinit var tvPercentage: TextView
    private lateinit var tvProgressText: TextView

    // Services
    private val contractService = ContractService(this)
    private val driverService = DriverService(this)
    private val passengerService = PassengerService(this)
    private val vehicleService = VehicleService(this)
    private val dbService = DbInsertService(this)

    // Comandos obtidos
    private var contractCommands: List<String>? = null
    private var driverCommand: String? = null
    private var passengerCommand: List<String>? = null
    private var vehicleCommand: String? = null

    /** Total de páginas do backend (para calcular % durante a baixa dos passageiros). */
    private var passengerTotalPages: Int? = null

    /**
     * Set at the start of a run and cleared on any error or on insert success, so
     * startBackupProcess ignores calls while a chain is still running.
     */
    private var isLoading = false
    /**
     * Nothing here resets this flag, so only the first unauthorized error in this activity's
     * lifetime triggers a token renewal; later ones go straight to the error dialog.
     */
    private var alreadyRenewedSession = false
    /**
     * Passed to the manifest fetch, to every service call and to the completion refresh, so all
     * requests in a run use the same token choice.
     */
    internal var isUseCompanyToken: Boolean = false

    companion object {
        /**
         * Used only to estimate the passenger page count from the manifest's passenger total, e.g.
         * 13500 passengers gives (13500 + 5999) / 6000 = 3 pages.
         */
        private const val PASSENGER_PAGE_SIZE = 6000
        // Faixas do progresso (passageiros é a etapa mais longa: 15% → 60%).
        private const val PCT_CONTRACTS_DONE = 10
        private const val PCT_DRIVERS_DONE = 15
        private const val PCT_PASSENGERS_DONE = 60
        private const val PCT_VEHICLES_DONE = 65
        // One whole SQL string literal: '' inside it is an escaped quote, and only a literal that
        // is just '' is an empty value.
        private val SQL_STRING_LITERAL = Regex("'[^']*(?:''[^']*)*'")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initial_backup)
        
        setupFullscreen(this)

        // Assigned before startBackupProcess because the manifest repository and the insert
        // success callback both read devicePrefs.
        devicePrefs = DevicePreferences.getInstance(this)

        progressBar = findViewById(R.id.progressBar)
        tvPercentage = findViewById(R.id.tvPercentage)
        tvProgressText = findViewById(R.id.tvProgressText)

        // Inicia o processo automaticamente
        startBackupProcess()
    }

    /**
     * Entry point for both the first run and every retry; network and manifest work happen on IO,
     * then the fetch chain is handed back to the UI thread.
     */
    private fun startBackupProcess() {
        if (isLoading) return
        isLoading = true

        setProgress(0, "Iniciando backup...")

        // 0) Garante que o token do motorista está fresco antes de qualquer requisição.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A failed refresh is ignored and the chain continues with the stored token; a
                // later unauthorized response is handled by the renewal path in handleError.
                TokenRenewalManager(applicationContext, TokenManager(applicationContext)).ensureFreshDriverToken()
            } catch (_: Exception) { }

            // 1) Descobre o total de páginas de passageiros pelo manifesto remoto.
            try {
                val db = AppDatabase.getDatabase(applicationContext)
                val repo = LoadManifestRepository(
                    applicationContext,
                    db.passengerDao(),
                    db.driverDao(),
                    db.contractDao(),
                    db.lineDao(),
                    db.lineHourDao(),
                    db.vehicleDao(),
                    devicePrefs
                )
                // Rounds up with integer division and keeps the result at least 1, so an empty
                // passenger count still gives a non-zero divisor for the passenger progress
                // formula. If the fetch fails, getOrNull yields null and the total stays unknown.
                passengerTotalPages = repo.fetchRemoteManifest(useCompanyToken = isUseCompanyToken).getOrNull()
                    ?.let { (it.passengers + PASSENGER_PAGE_SIZE - 1) / PASSENGER_PAGE_SIZE }
                    ?.coerceAtLeast(1)
            } catch (_: Exception) {
                // segue sem o total — o progresso de passageiros fica indeterminado, mas a carga funciona.
            }

            // 2) Inicia pelos contratos (encadeia motoristas → passageiros → veículos em seguida).
            runOnUiThread {
                // Runs only after the manifest step, so passengerTotalPages is already set, or
                // left null, before any passenger progress arrives.
                getContractCommands()
            }
        }
    }

    // ==========================================
    // UTILITÁRIOS DE INTERFACE
    // ==========================================

    private fun setProgress(percentage: Int, message: String) {
        // Clamps out-of-range values, e.g. 120 shows as 100 and -5 as 0.
        val safePercent = percentage.coerceIn(0, 100)
        runOnUiThread {
            progressBar.progress = safePercent
            tvPercentage.text = "$safePercent%"
            tvProgressText.text = message
        }
    }

    /**
     * Every step's onError lands here; clearing isLoading first is what lets a later
     * startBackupProcess call, from renewal or the retry button, actually run.
     */
    private fun handleError(context: String, error: Throwable) {
        isLoading = false

        // Only a first unauthorized error takes this path; a 429 or any other error falls through
        // to the dialog below.
        if (error is HttpStatusException && error.isUnauthorized && !alreadyRenewedSession) {
            alreadyRenewedSession = true
            // Discards everything fetched so far, so a successful renewal restarts from contracts
            // rather than resuming mid-chain.
            resetProgress("Renovando sessão do motorista...")

            CoroutineScope(Dispatchers.IO).launch {
                val renewed = try {
                    TokenRenewalManager(applicationContext, TokenManager(applicationContext))
                        .ensureFreshDriverToken()
                } catch (_: Exception) {
                    false
                }

                runOnUiThread {
                    if (renewed) {
                        // Starts a fresh run that re-reads the manifest and refetches all four
                        // command sets.
                        startBackupProcess()
                    } else {
                        showErrorDialog(
                            "Sessão expirada",
                            "Não foi possível renovar a sessão do motorista. Faça o login novamente para continuar a carga inicial.",
                            error
                        )
                    }
                }
            }
            return
        }

        resetProgress("Backup interrompido")

        runOnUiThread {
            // A too-many-requests error gets its own wait message and no renewal attempt.
            val isTooManyRequests = error is HttpStatusException && error.isTooManyRequests
            val title = if (isTooManyRequests) "Muitas tentativas" else "Falha no backup"
            val message = if (isTooManyRequests) {
                "O servidor recusou novas tentativas por excesso de acessos. Aguarde alguns minutos antes de tentar novamente."
            } else {
                "Ocorreu um erro ao $context"
            }

            showErrorDialog(title, message, error)
        }
    }

    /**
     * Clears every fetched result on the UI thread, so checkAllCommandsLoaded cannot see leftovers
     * from a failed run mixed with a new one.
     */
    private fun resetProgress(message: String) {
        runOnUiThread {
            contractCommands = null
            driverCommand = null
            passengerCommand = null
            vehicleCommand = null
            // Cleared so the next run recomputes the page total from a fresh manifest.
            passengerTotalPages = null

            progressBar.progress = 0
            tvPercentage.text = "0%"
            tvProgressText.text = message
        }
    }

    /**
     * Appends the error's message and its cause's message, with fallback text when either is
     * missing.
     */
    private fun showErrorDialog(title: String, msg: String, error: Throwable) {
        val fullMsg = "$msg\n\n" +
                "Erro: ${error.localizedMessage ?: "Sem detalhes"}\n\n" +
                "Causa: ${error.cause?.message ?: "Desconhecida"}"

        // Cancel closes the activity without saving anything; retry starts the whole chain again.
        EvotDialogs.retry(
            context = this,
            title = title,
            message = fullMsg,
            retryText = "Tentar novamente",
            onCancel = { finish() },
            onRetry = { startBackupProcess() }
        )
    }

    // ==========================================
    // LOGICA PRINCIPAL (ENCADEADA)
    // ==========================================

    private fun checkAllCommandsLoaded() {
        // Insertion starts only when all four results are non-null; vehicles are fetched last, so
        // in practice this passes after the vehicle step succeeds.
        if (contractCommands != null &&
            driverCommand != null &&
            passengerCommand != null &&
            vehicleCommand != null
        ) {
            // 67 sits just above the vehicle band's 65 and is the base that insert progress builds
            // on.
            setProgress(67, "Preparando para gravar no aparelho...")
            insertAllData()
        }
    }

    /**
     * Rewrites the commands as follows. The plain replacements turn " True," and " False," into 1
     * and 0. They also turn an empty literal that follows ", " into NULL. The regex pass then
     * catches the remaining empty literals, while keeping escaped quotes inside longer literals.
     * Example: "('', 'a''b', True, '')" becomes "('', 'a''b', 1, NULL)" after the plain
     * replacements, then "(NULL, 'a''b', 1, NULL)" after the regex.
     */
    private fun processListSqlCommands(commands: List<String>): List<String> {
        return commands.map { originalCommand ->
            originalCommand
                .replace(" True,", " 1,")
                .replace(" False,", " 0,")
                .replace(", '',", ", NULL,")
                .replace(", '')", ", NULL)")
                .replace(SQL_STRING_LITERAL) { if (it.value == "''") "NULL" else it.value }
        }
    }

    /**
     * Applies the same rewrite as processListSqlCommands to a single command string.
     */
    private fun processStringSqlCommands(command: String): String {
        return command
            .replace(" True,", " 1,")
            .replace(" False,", " 0,")
            .replace(", '',", ", NULL,")
            .replace(", '')", ", NULL)")
            .replace(SQL_STRING_LITERAL) { if (it.value == "''") "NULL" else it.value }
    }

    // --- ENCADEAMENTO: Contratos -> Motoristas -> Passageiros -> Veículos -> Inserção ---

    private fun getContractCommands() {
        // The first link of the chain; only its success callback moves on to drivers.
        setProgress(2, "Obtendo contratos, linhas e horários...")

        contractService.getInsertCommand(
            useCompanyToken = isUseCompanyToken,
            onSuccess = { res ->
                contractCommands = processListSqlCommands(res)
                setProgress(PCT_CONTRACTS_DONE, "Contratos obtidos")
                getDriverCommands()
            },
            onError = { error -> handleError("Falha ao obter contratos", error) }
        )
    }

    /**
     * Second link; its success callback stores the driver command and moves on to passengers.
     */
    private fun getDriverCommands() {
        setProgress(PCT_CONTRACTS_DONE, "Obtendo motoristas...")

        driverService.getInsertCommand(
            onSuccess = { res ->
                driverCommand = processStringSqlCommands(res)
                setProgress(PCT_DRIVERS_DONE, "Motoristas obtidos")
                getPassengerInsertCommands()
            },
            onError = { error -> handleError("Falha ao obter motoristas", error) },
            useCompanyToken = isUseCompanyToken
        )
    }

    /**
     * The longest step: it owns the 15–60 band and reports progress per downloaded page.
     */
    private fun getPassengerInsertCommands() {
        setProgress(PCT_DRIVERS_DONE, "Baixando passageiros...")

        passengerService.getInsertCommand(
            onSuccess = { commands ->
                passengerCommand = processListSqlCommands(commands)
                setProgress(PCT_PASSENGERS_DONE, "Passageiros obtidos")
                getVehicleInsertCommands()
            },
            onError = { error -> handleError("Falha ao obter passageiros", error) },
            onProgress = { page ->
                val total = passengerTotalPages
                val pct = if (total != null) {
                    // With a known total, the page is mapped linearly onto 15–60. For example,
                    // page 2 of 4 gives 15 + (2 * 45) / 4 = 37. Capping the page at the total
                    // keeps extra pages from passing 60. Without a total, progress adds 5 per page
                    // and stops at 55.
                    PCT_DRIVERS_DONE + ((page.coerceAtMost(total) * (PCT_PASSENGERS_DONE - PCT_DRIVERS_DONE)) / total)
                } else {
                    (PCT_DRIVERS_DONE + page * 5).coerceAtMost(PCT_PASSENGERS_DONE - 5)
                }
                val text = if (total != null) "Baixando passageiros... página $page de $total" else "Baixando passageiros... página $page"
                setProgress(pct, text)
            },
            useCompanyToken = isUseCompanyToken
        )
    }

    /**
     * Last fetch; its success callback calls checkAllCommandsLoaded, which starts insertion.
     */
    private fun getVehicleInsertCommands() {
        setProgress(PCT_PASSENGERS_DONE, "Obtendo veículos...")

        // The rewritten vehicle command must be stored before checkAllCommandsLoaded runs, because
        // that check needs all four results to be non-null.
        vehicleService.getInsertCommand(
            onSuccess = { res ->
                vehicleCommand = processStringSqlCommands(res)
                setProgress(PCT_VEHICLES_DONE, "Veículos obtidos")
                checkAllCommandsLoaded()
            },
            onError = { error -> handleError("Falha ao obter veículos", error) },
            useCompanyToken = isUseCompanyToken
        )
    }

    /**
     * Flattens the results into one list in fetch order: contracts, driver, passengers, vehicle.
     */
    private fun insertAllData() {
        val allCommands = mutableListOf<String>()
        contractCommands?.let { allCommands.addAll(it) }
        driverCommand?.let { allCommands.add(it) }
        passengerCommand?.let { allCommands.addAll(it) }
        vehicleCommand?.let { allCommands.add(it) }

        if (allCommands.isEmpty()) {
            handleError("Nenhum comando para inserir", Exception("Commands vazios"))
            return
        }

        setProgress(67, "Gravando dados no aparelho...")

        // Insert progress maps onto 67–99 as 67 + current * 33 / total, e.g. 500 of 2000 gives 75.
        // Only onSuccess sets 100. That callback records the backup time, clears firstAccess and
        // stores a new validator instance id before leaving the screen.
        dbService.insertByCommand(
            sqlCommands = allCommands,
            onSuccess = { count ->
                isLoading = false
                setProgress(100, "Backup concluído com sucesso!")

                // Salvar no Preferences
                val isoNow = DateTimeHelper.getCurrentIsoUtcDateTime()
                devicePrefs.initialBackup = isoNow
                devicePrefs.firstAccess = false
                devicePrefs.androidId = deviceUtilities.DeviceInfoUtils.newValidatorInstanceId(this)

                DateTimeHelper.getCurrentIsoUtcDateTime()
                // Sincroniza o estado de carga em segundo plano.
                CoroutineScope(Dispatchers.IO).launch {
                    // The completion refresh runs in the background and swallows its errors, so it
                    // never holds up or blocks navigation.
                    try {
                        val db = AppDatabase.getDatabase(applicationContext)
                        LoadManifestRepository(
                            applicationContext,
                            db.passengerDao(), db.driverDao(), db.contractDao(), db.lineDao(), db.lineHourDao(), db.vehicleDao(),
                            devicePrefs
                        ).refreshCompletionState(useCompanyToken = isUseCompanyToken)
                    } catch (_: Exception) { }
                }

                runOnUiThread {
                    Toast.makeText(this, "Backup concluído! $count comandos executados.", Toast.LENGTH_LONG).show()
                    val intent = Intent(this, MainActivity::class.java)
                    // Clearing the top and starting a new task, then calling finish, keeps this
                    // screen out of the back stack.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    finish()
                }
            },
            onError = { error -> handleError("Falha ao inserir dados no banco", error) },
            onProgress = { current, total ->
                val insertPercent = 67 +
                    ((current * 33) / total)
                setProgress(
                    insertPercent.coerceAtMost(99),
                    "Gravando dados no aparelho... $current de $total"
                )
            }
        )
    }
}
