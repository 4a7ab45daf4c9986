/*
 * Builds and holds the app's process-wide object graph and starts background work when the process
 * launches. Most members are lazy, so nothing is built until first access, and each is built from
 * the Room database. The BLE reader client, its sender and the access output wrap one another in a
 * chain. The auto-close coordinator is assembled from repositories, a service and a runtime fed by
 * the location watcher's streams. onCreate sets the theme, adjusts the stored device id, checks
 * the database tables in the background and starts sync, while WorkManager gets its worker factory
 * through Configuration.Provider.
 */
package com.cyvotix.validador

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.Configuration
import com.cyvotix.validador.data.local.AppDatabase
import com.cyvotix.validador.data.repository.AutoCloseEventRepository
import com.cyvotix.validador.data.repository.AutoCloseStateRepository
import com.cyvotix.validador.data.repository.CompanySettingsRepository
import com.cyvotix.validador.data.repository.InterestPointRepository
import com.cyvotix.validador.data.repository.ServiceVariantRepository
import com.cyvotix.validador.data.repository.TripRepository
import com.cyvotix.validador.ui.viewmodel.AppViewModelFactory
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.ValidatorKindResolver
import com.cyvotix.validador.utils.access.AccessFeedbackOutput
import com.cyvotix.validador.utils.access.BleReaderAccessOutput
import com.cyvotix.validador.utils.autoclose.ArrivalTargetResolver
import com.cyvotix.validador.utils.autoclose.AutoCloseService
import com.cyvotix.validador.utils.autoclose.AutoCloseSessionCoordinator
import com.cyvotix.validador.utils.autoclose.GeolocationWatcherController
import com.cyvotix.validador.utils.autoclose.RecordingCountdownStarter
import com.cyvotix.validador.utils.autoclose.WatcherAutoCloseRuntime
import com.cyvotix.validador.utils.ble.BleConnectRetryPolicy
import com.cyvotix.validador.utils.ble.EvotBleReaderClient
import com.cyvotix.validador.utils.ble.GattValidatorBleSender
import com.cyvotix.validador.utils.ble.ValidatorBleSender
import com.cyvotix.validador.utils.facepass.InitFacePassHandler
import com.cyvotix.validador.utils.location.GeolocationWatcherService
import com.cyvotix.validador.utils.workManager.SyncManager
import com.cyvotix.validador.utils.workManager.SyncService
import com.cyvotix.validador.utils.workManager.SyncServiceFactory
import com.cyvotix.validador.utils.workManager.SyncWorkerFactory
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import mcv.facepass.FacePassHandler

class App : Application(), Configuration.Provider {
    /**
     * Assigned only in setupSyncService, which onCreate calls, so reading it before onCreate runs
     * throws UninitializedPropertyAccessException.
     */
    lateinit var syncService: SyncService
        private set

    /**
     * The default lazy mode is synchronized, so one AppDatabase instance backs every repository
     * and DAO below. In onCreate it is first touched from an IO coroutine.
     */
    val database: AppDatabase by lazy { AppDatabase.getDatabase(this) }

    /** Escopo vivo do processo, para componentes não atrelados a uma Activity. */
    val applicationScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Cliente BLE da catraca EVOT — sempre existe. A política de reconexão é lida
     *  das configurações da empresa. */
    val bleReaderClient: EvotBleReaderClient by lazy {
        // The trailing lambda is given to the client, which decides when to call it. Each call
        // creates a new settings repository and rereads both keys, so changed company settings
        // show up in the next policy built.
        EvotBleReaderClient(
            this,
            DevicePreferences.getInstance(this),
            applicationScope,
        ) {
            val settingsRepository = CompanySettingsRepository(database.companySettingDao())
            val connectAttempts = settingsRepository.getInt("bleReader.connectAttempts")
            val connectRetryDelayMs = settingsRepository.getInt("bleReader.connectRetryDelayMs")
            // The delay is stored as Int in settings and widened to Long here. The attempt count
            // stays an Int.
            BleConnectRetryPolicy(connectAttempts, connectRetryDelayMs.toLong())
        }
    }

    /** Canal de saída sobre o cliente da catraca BLE. */
    val bleSender: ValidatorBleSender by lazy {
        // Reading accessOutput forces this sender and the underlying bleReaderClient into
        // existence too.
        GattValidatorBleSender(bleReaderClient)
    }

    /** Fachada usada pelos consumidores de saída. */
    val accessOutput: AccessFeedbackOutput by lazy {
        BleReaderAccessOutput(bleSender)
    }

    /**
     * Coordenador de encerramento automático assistido pelo serviço Android do watcher
     * de localização.
     */
    val autoCloseCoordinator: AutoCloseSessionCoordinator by lazy {
        // One state repository is shared by the service and the coordinator. One event repository
        // is shared by the service and the countdown starter, so both record to the same store.
        val stateRepository = AutoCloseStateRepository(database.autoCloseStateDao())
        val eventRepository = AutoCloseEventRepository(database.autoCloseEventDao())
        val tripRepository = TripRepository(database.tripDao())
        val arrivalTargetResolver = ArrivalTargetResolver(
            serviceVariantRepository = ServiceVariantRepository(
                database = database,
                serviceVariantDao = database.serviceVariantDao(),
                variantVersionDao = database.variantVersionDao(),
                variantStopDao = database.variantStopDao(),
            ),
            interestPointRepository = InterestPointRepository(database.interestPointDao()),
        )
        val autoCloseService = AutoCloseService(
            stateRepository = stateRepository,
            eventRepository = eventRepository,
            tripRepository = tripRepository,
            arrivalTargetResolver = arrivalTargetResolver,
            countdownStarter = RecordingCountdownStarter(eventRepository),
        )
        // The runtime runs on applicationScope and consumes the fixes and gap events exposed by
        // GeolocationWatcherService. The id lambda is read at call time and falls back to an empty
        // string when no id is stored.
        val watcherRuntime = WatcherAutoCloseRuntime(
            scope = applicationScope,
            service = autoCloseService,
            fixes = GeolocationWatcherService.fixes,
            gapEvents = GeolocationWatcherService.gapEvents,
            androidIdProvider = { DevicePreferences.getInstance(this).androidId.orEmpty() },
        )
        // The coordinator gets its own settings repository, separate from the one the BLE policy
        // lambda creates.
        AutoCloseSessionCoordinator(
            companySettings = CompanySettingsRepository(database.companySettingDao()),
            stateRepository = stateRepository,
            watcher = GeolocationWatcherController(this),
            runtime = watcherRuntime,
        )
    }

    /**
     * Receives only DAOs, so view models share the single database above.
     */
    val viewModelFactory: AppViewModelFactory by lazy {
        AppViewModelFactory(
            database.contractDao(),
            database.lineDao(),
            database.lineHourDao(),
            database.vehicleDao(),
            database.driverDao(),
            database.tripDao(),
            database.passengerDao(),
            database.passengerWithFaceTokenDao(),
            database.passengerCheckinsDao(),
            database.syncInfoDao()
        )
    }

    /** Cliente BLE se o modo efetivo usar o leitor BLE, senão null. Leitura direta,
     *  avaliada a cada chamada. */
    val bleReaderClientIfEnabled: EvotBleReaderClient? get() {
        val prefs = DevicePreferences.getInstance(this)
        // Nothing is cached here. The mode is re-resolved on every read, and the first read in a
        // BLE mode creates the lazy client.
        return if (ValidatorKindResolver.effective(prefs).usesBleReader) bleReaderClient else null
    }

    /**
     * A new Configuration is built on each access. Its SyncWorkerFactory is what WorkManager uses
     * to construct the sync workers.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(SyncWorkerFactory())
            .build()

    companion object {
        // Process-wide and null until InitFacePassHandler reports a non-null handler.
        var facePassHandler: FacePassHandler? = null
            private set // O setter é privado para garantir que a atribuição seja controlada

        /**
         * Inicializa o FacePassHandler uma vez, armazenando-o em uma variável estática.
         * Isso centraliza a lógica de verificação e inicialização.
         *
         * @param activity A Activity necessária para o contexto de inicialização.
         */
        fun initializeFacePassIfNeeded(activity: Activity) {
            // 1. Se já inicializamos, não faz nada.
            if (facePassHandler != null) {
                // Once a handler is stored, later calls do nothing. After a failed init it stays
                // null, so the next call tries again.
                return
            }

            // 2. Se não, inicializa.
            InitFacePassHandler.init(activity) { handler ->
                if (handler != null) {
                    // 3. Atribuição: Armazena o handler criado na nossa variável estática.
                    facePassHandler = handler
                    // Only this success branch assigns the handler, so a failed callback leaves
                    // the null check above open.
                    Log.d("App", "FacePassHandler inicializado globalmente com sucesso.")
                } else {
                    // 4. Falha: Se a inicialização falhar, a app não conseguirá fazer verificações faciais.
                    Log.e("App", "Falha catastrófica ao inicializar o FacePassHandler.")
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        val prefs = DevicePreferences.getInstance(this)
        // Applied before any Activity is created, so the first screen already uses the stored
        // mode.
        AppCompatDelegate.setDefaultNightMode(prefs.nightMode)

        val currentId = prefs.androidId
        // The dash marks an id that was already suffixed, so this runs at most once per stored id.
        // For example, "abc123" becomes "abc123-1f2e3d4c". The first 8 characters of a UUID string
        // are its first hex group, so the suffix itself never contains a dash. A null id is left
        // unset.
        if (currentId != null && !currentId.contains("-")) {
            val newId = UUID.randomUUID().toString()
                .take(8) // pega só 8 caracteres para não ficar muito grande
            prefs.androidId = "$currentId-$newId"
        }

        // Uses a new IO scope rather than applicationScope. The check only logs and does not block
        // startup.
        CoroutineScope(Dispatchers.IO).launch {
            checkTablesExist(database)
        }

        // Runs right after the table check is launched, without waiting for its result.
        setupSyncService()
    }

    private fun setupSyncService() {
        // Usa a fábrica para criar a instância
        syncService = SyncServiceFactory.create(this)

        // Periodic sync is started through the service here, and SyncManager then schedules its
        // own recurring sync as a separate step.
        syncService.startPeriodicSync()

        SyncManager.scheduleRecurringSync(this)
    }

    private fun checkTablesExist(db: AppDatabase) {
        // Launches yet another IO coroutine, so the caller's coroutine finishes immediately and
        // does not wait for the check.
        CoroutineScope(Dispatchers.IO).launch {
            val expectedTables = listOf(
                "Drivers",
                "Passengers",
                "PassengerCheckins",
                "Trip",
                "Vehicles",
                "Contracts",
                "Lines",
                "LinesHours",
                "SyncInfo",
                "PassengersWithFaceToken"
            )

            // Opening readableDatabase makes Room create or open the file before sqlite_master is
            // listed.
            val cursor = db.openHelper.readableDatabase
                .query("SELECT name FROM sqlite_master WHERE type='table'")

            val existingTables = mutableListOf<String>()
            while (cursor.moveToNext()) {
                existingTables.add(cursor.getString(0))
            }
            cursor.close()

            // Comparison is exact and case-sensitive, and extra tables such as Room's own are
            // ignored. For example, if only "Lines" is absent, the error log shows [Lines].
            val missingTables = expectedTables.filterNot { it in existingTables.toSet() }

            if (missingTables.isEmpty()) {
                Log.d("DatabaseCheck", "✅ Todas as tabelas foram criadas corretamente!")
            } else {
                Log.e("DatabaseCheck", "🚨 Tabelas ausentes: $missingTables")
            }
        }
    }

}
