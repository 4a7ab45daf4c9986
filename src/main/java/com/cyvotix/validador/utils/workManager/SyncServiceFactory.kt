/*
 * Builds a fully wired SyncService from any Context. It creates the database, its DAOs, the local
 * repositories, the remote services and the helper managers in that order, then hands all of them
 * to the SyncService constructor. Every dependency gets the application context, not the caller's
 * context. Several objects are shared: one syncInfoDao feeds six repositories, the entity DAOs are
 * reused by the load manifest repository, and one tokenManager goes to both the renewal manager
 * and SyncService. Each call to create builds new repository and service objects.
 */
package com.cyvotix.validador.utils.workManager

import android.app.Application
import android.content.Context

import com.cyvotix.validador.AndroidConnectivityObserver
import com.cyvotix.validador.data.dao.ContractDao
import com.cyvotix.validador.data.dao.DriverDao
import com.cyvotix.validador.data.dao.LineDao
import com.cyvotix.validador.data.dao.LineHourDao
import com.cyvotix.validador.data.dao.PassengerCheckinDao
import com.cyvotix.validador.data.dao.PassengerDao
import com.cyvotix.validador.data.dao.SyncInfoDao
import com.cyvotix.validador.data.dao.TripDao
import com.cyvotix.validador.data.dao.VehicleDao
import com.cyvotix.validador.data.local.AppDatabase
import com.cyvotix.validador.data.local.TokenManager
import com.cyvotix.validador.data.local.TokenRenewalManager
import com.cyvotix.validador.data.repository.AutoCloseEventRepository
import com.cyvotix.validador.data.repository.BoardingDenialRepository
import com.cyvotix.validador.data.repository.CompanySettingsRepository
import com.cyvotix.validador.data.repository.ContractConfigurationRepository
import com.cyvotix.validador.data.repository.ContractRepository
import com.cyvotix.validador.data.repository.DriverRepository
import com.cyvotix.validador.data.repository.InterestPointRepository
import com.cyvotix.validador.data.repository.JourneyRepository
import com.cyvotix.validador.data.repository.LineHourRepository
import com.cyvotix.validador.data.repository.LineHourVariantExceptionRepository
import com.cyvotix.validador.data.repository.LineRepository
import com.cyvotix.validador.data.repository.LoadManifestRepository
import com.cyvotix.validador.data.repository.PassengerCheckinRepository
import com.cyvotix.validador.data.repository.PassengerRepository
import com.cyvotix.validador.data.repository.PassengerWithFaceTokenRepository
import com.cyvotix.validador.data.repository.ScheduledTripLocalRepository
import com.cyvotix.validador.data.repository.ServiceVariantRepository
import com.cyvotix.validador.data.repository.TripRepository
import com.cyvotix.validador.data.repository.VehicleRepository
import com.cyvotix.validador.data.services.AutoCloseEventSyncService
import com.cyvotix.validador.data.services.BiometricRetentionEnforcer
import com.cyvotix.validador.data.services.BoardingDenialSyncService
import com.cyvotix.validador.data.services.CompanySettingsSyncService
import com.cyvotix.validador.data.services.ContractConfigurationSyncService
import com.cyvotix.validador.data.services.ContractService
import com.cyvotix.validador.data.services.DriverService
import com.cyvotix.validador.data.services.HeartbeatService
import com.cyvotix.validador.data.services.InterestPointService
import com.cyvotix.validador.data.services.LineHourService
import com.cyvotix.validador.data.services.LineHourVariantExceptionSyncService
import com.cyvotix.validador.data.services.LineService
import com.cyvotix.validador.data.services.PassengerCheckinService
import com.cyvotix.validador.data.services.PassengerService
import com.cyvotix.validador.data.services.ServiceVariantSyncService
import com.cyvotix.validador.data.services.TripService
import com.cyvotix.validador.data.services.VehicleScheduledTripSyncService
import com.cyvotix.validador.data.services.VehicleService
import com.cyvotix.validador.utils.DevicePreferences

/**
 * The object has no fields, so any state shared between calls lives only in what getDatabase and
 * getInstance return.
 */
object SyncServiceFactory {
    /**
     * Accepts an Activity, Service or Worker context and resolves it to the Application; the cast
     * throws ClassCastException when applicationContext is not an Application. Nothing is cached
     * here, so repeated calls produce separate repository and service objects each time.
     */
    fun create(context: Context): SyncService {
        // Todas as dependências usam o contexto da aplicação
        val application = context.applicationContext as Application

        // 1) Instância DB
        val db = AppDatabase.getDatabase(application)

        // 2) DAOs
        val passengerDao: PassengerDao = db.passengerDao()
        val contractDao: ContractDao = db.contractDao()
        val lineDao: LineDao = db.lineDao()
        val lineHourDao: LineHourDao = db.lineHourDao()
        val driverDao: DriverDao = db.driverDao()
        val vehicleDao: VehicleDao = db.vehicleDao()
        // This single syncInfoDao object is passed to the six repositories that take one below, so
        // all of them share the same DAO instance rather than each getting its own.
        val syncInfoDao: SyncInfoDao = db.syncInfoDao()
        val tripDao: TripDao = db.tripDao()
        val passengerCheckinDao: PassengerCheckinDao = db.passengerCheckinsDao()

        // 3) Repositórios (alguns precisam de SyncInfoDao, outros não)
        val passengerRepository = PassengerRepository(passengerDao, syncInfoDao)
        val contractRepository = ContractRepository(contractDao, syncInfoDao)
        val lineRepository = LineRepository(lineDao, syncInfoDao)
        val lineHourRepository = LineHourRepository(lineHourDao, syncInfoDao)
        val driverRepository = DriverRepository(driverDao, syncInfoDao)
        val vehicleRepository = VehicleRepository(vehicleDao, syncInfoDao)
        val tripRepository = TripRepository(tripDao)
        val passengerCheckinRepository = PassengerCheckinRepository(passengerCheckinDao)

        // Each remote service is built from the application alone and receives no DAO or
        // repository from this factory; SyncService gets each service together with its repository
        // and works with both.
        val passengerService = PassengerService(application)
        val contractService = ContractService(application)
        val lineService = LineService(application)
        val lineHourService = LineHourService(application)
        val driverService = DriverService(application)
        val vehicleService = VehicleService(application)
        val tripService = TripService(application)
        val passengerCheckinService = PassengerCheckinService(application)

        // 5) Conectividade
        val connectivityObserver = AndroidConnectivityObserver(application)

        // 5.5) Outros managers
        val tokenManager = TokenManager(application)
        // DevicePreferences is obtained through getInstance rather than a constructor, and this
        // same object is passed to both LoadManifestRepository and SyncService.
        val devicePreferences = DevicePreferences.getInstance(application)
        // The renewal manager wraps the tokenManager created just above, so tokenManager must be
        // built first; SyncService receives that same tokenManager, so both work on one instance.
        val tokenRenewalManager = TokenRenewalManager(application, tokenManager)

        // 5.6) Retenção biométrica
        val faceDao = db.passengerWithFaceTokenDao()
        val passengerWithFaceTokenRepository = PassengerWithFaceTokenRepository(faceDao)
        // The enforcer gets its own face-token repository built from
        // db.passengerWithFaceTokenDao(). That repository is not passed to SyncService, so
        // SyncService reaches it only through the enforcer.
        val biometricRetentionEnforcer = BiometricRetentionEnforcer(
            application,
            passengerWithFaceTokenRepository
        )

        // 5.7) Manifesto de Carga
        val loadManifestRepository = LoadManifestRepository(
            application, passengerDao, driverDao, contractDao,
            lineDao, lineHourDao, vehicleDao, devicePreferences
        )
        // 5.8) Pontos de Interesse (Points of Interest)
        val interestPointLocalRepository =
            InterestPointRepository(db.interestPointDao())
        // From here on, most features come as a pair: a local repository wrapping one DAO taken
        // from db, and a sync service built from the application only.
        val interestPointService = InterestPointService(application)

        // 5.9) Settings da empresa
        val companySettingsLocalRepository =
            CompanySettingsRepository(
                db.companySettingDao()
            )
        // Company settings follow the repository-plus-service pattern. The heartbeat service
        // created next has no local repository counterpart.
        val companySettingsSyncService = CompanySettingsSyncService(application)
        // Heartbeat
        val heartbeatService = HeartbeatService(application)

        // Service Variant Map
        val serviceVariantLocalRepository =
            ServiceVariantRepository(
                db, db.serviceVariantDao(), db.variantVersionDao(), db.variantStopDao()
            )
        // ServiceVariantRepository is the only repository here that receives db itself, along with
        // the service variant, variant version and variant stop DAOs; its sync service is built
        // like the others.
        val serviceVariantSyncService =
            ServiceVariantSyncService(application)

        // Exceções de variante por horário de linha
        val lineHourVariantExceptionLocalRepository =
            LineHourVariantExceptionRepository(db.lineHourVariantExceptionDao())
        val lineHourVariantExceptionSyncService =
            LineHourVariantExceptionSyncService(application)

        // Configuração de contrato
        val contractConfigurationLocalRepository =
            ContractConfigurationRepository(db.contractConfigurationDao())
        val contractConfigurationSyncService =
            ContractConfigurationSyncService(application)

        // Eventos de auto-close + sync
        val autoCloseEventLocalRepository =
            AutoCloseEventRepository(db.autoCloseEventDao())
        val autoCloseEventSyncService =
            AutoCloseEventSyncService(application)

        // Boarding denials, journeys and scheduled trips are wired the same way, each repository
        // taking a single DAO from db, but JourneyRepository has no matching sync service.
        val boardingDenialEventLocalRepository =
            BoardingDenialRepository(db.boardingDenialEventDao())
        val boardingDenialSyncService =
            BoardingDenialSyncService(application)
        val journeyRepository = JourneyRepository(db.journeyDao())
        val scheduledTripLocalRepository = ScheduledTripLocalRepository(db.scheduledTripLocalDao())
        // The SyncService call below passes 40 arguments positionally: 8 repositories, 8 services,
        // then 24 managers, repositories and sync services. Their order must match SyncService's
        // constructor parameters exactly, so any change to that parameter list must be mirrored
        // here.
        val vehicleScheduledTripSyncService =
            VehicleScheduledTripSyncService(application)

        // 6) Retorna o SyncService já com todas as dependências
        return SyncService(
            // → Repositórios
            passengerRepository,
            contractRepository,
            lineRepository,
            lineHourRepository,
            driverRepository,
            vehicleRepository,
            tripRepository,
            passengerCheckinRepository,

            // → Services
            passengerService,
            contractService,
            lineService,
            lineHourService,
            driverService,
            vehicleService,
            tripService,
            passengerCheckinService,

            // → Offline/online
            connectivityObserver,
            tokenManager,
            devicePreferences,
            tokenRenewalManager,
            biometricRetentionEnforcer,
            loadManifestRepository,
            interestPointLocalRepository,
            interestPointService,
            companySettingsLocalRepository,
            companySettingsSyncService,
            heartbeatService,
            serviceVariantLocalRepository,
            serviceVariantSyncService,
            lineHourVariantExceptionLocalRepository,
            lineHourVariantExceptionSyncService,
            contractConfigurationLocalRepository,
            contractConfigurationSyncService,
            autoCloseEventLocalRepository,
            autoCloseEventSyncService,
            boardingDenialEventLocalRepository,
            boardingDenialSyncService,
            journeyRepository,
            scheduledTripLocalRepository,
            vehicleScheduledTripSyncService,
        )
    }
}
