/*
 * Defines the Room database that holds all of the validator's local tables and hands out one
 * shared instance. Each abstract accessor returns the DAO for one group of tables, and Room
 * supplies the bodies. Callers reach the database only through getDatabase, which builds it once
 * with the full upgrade chain and caches it. Every DAO in the process therefore shares one
 * connection pool and one set of change notifications. Flow queries such as
 * VehicleDao.getAllVehicles re-emit after writes made through any DAO.
 */
package com.cyvotix.validador.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.cyvotix.validador.data.dao.AutoCloseEventDao
import com.cyvotix.validador.data.dao.AutoCloseStateDao
import com.cyvotix.validador.data.dao.BoardingDenialEventDao
import com.cyvotix.validador.data.dao.CompanySettingDao
import com.cyvotix.validador.data.dao.ContractConfigurationDao
import com.cyvotix.validador.data.dao.ContractDao
import com.cyvotix.validador.data.dao.DriverDao
import com.cyvotix.validador.data.dao.InterestPointDao
import com.cyvotix.validador.data.dao.JourneyDao
import com.cyvotix.validador.data.dao.LineDao
import com.cyvotix.validador.data.dao.LineHourDao
import com.cyvotix.validador.data.dao.LineHourStopRuleDao
import com.cyvotix.validador.data.dao.LineHourVariantExceptionDao
import com.cyvotix.validador.data.dao.OfflineBoardingReadDao
import com.cyvotix.validador.data.dao.PassengerCheckinDao
import com.cyvotix.validador.data.dao.PassengerDao
import com.cyvotix.validador.data.dao.PassengerWithFaceTokenDao
import com.cyvotix.validador.data.dao.ScheduledTripLocalDao
import com.cyvotix.validador.data.dao.ServiceVariantDao
import com.cyvotix.validador.data.dao.SyncInfoDao
import com.cyvotix.validador.data.dao.TripDao
import com.cyvotix.validador.data.dao.VariantStopDao
import com.cyvotix.validador.data.dao.VariantVersionDao
import com.cyvotix.validador.data.dao.VehicleDao
import com.cyvotix.validador.data.model.AutoCloseEvent
import com.cyvotix.validador.data.model.AutoCloseState
import com.cyvotix.validador.data.model.BoardingDenialEvent
import com.cyvotix.validador.data.model.CompanySetting
import com.cyvotix.validador.data.model.Contract
import com.cyvotix.validador.data.model.ContractConfiguration
import com.cyvotix.validador.data.model.Driver
import com.cyvotix.validador.data.model.InterestPoint
import com.cyvotix.validador.data.model.Journey
import com.cyvotix.validador.data.model.Line
import com.cyvotix.validador.data.model.LineHour
import com.cyvotix.validador.data.model.LineHourStopRule
import com.cyvotix.validador.data.model.LineHourVariantException
import com.cyvotix.validador.data.model.OfflineBoardingRead
import com.cyvotix.validador.data.model.Passenger
import com.cyvotix.validador.data.model.PassengerCheckin
import com.cyvotix.validador.data.model.PassengerWithFaceToken
import com.cyvotix.validador.data.model.ScheduledTripLocal
import com.cyvotix.validador.data.model.ServiceVariant
import com.cyvotix.validador.data.model.SyncInfo
import com.cyvotix.validador.data.model.Trip
import com.cyvotix.validador.data.model.VariantStop
import com.cyvotix.validador.data.model.VariantVersion
import com.cyvotix.validador.data.model.Vehicle

/**
 * Banco local do validador: as 24 tabelas de AppDatabase_Impl (versão 27), com as migrações de
 * Migrations.kt. Uma instância por processo.
 */
@Database(
    entities = [
        Driver::class,
        Passenger::class,
        PassengerWithFaceToken::class,
        PassengerCheckin::class,
        Trip::class,
        Vehicle::class,
        Contract::class,
        Line::class,
        LineHour::class,
        SyncInfo::class,
        InterestPoint::class,
        CompanySetting::class,
        ServiceVariant::class,
        VariantVersion::class,
        VariantStop::class,
        LineHourVariantException::class,
        ContractConfiguration::class,
        AutoCloseState::class,
        AutoCloseEvent::class,
        BoardingDenialEvent::class,
        Journey::class,
        ScheduledTripLocal::class,
        OfflineBoardingRead::class,
        LineHourStopRule::class
    ],
    version = 27,
    exportSchema = false
)
/**
 * Raising the version in the annotation requires adding a MIGRATION_27_28 to the addMigrations
 * list. No destructive fallback is configured, so opening an existing database on the older
 * version fails without that step.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun driverDao(): DriverDao
    abstract fun passengerDao(): PassengerDao
    abstract fun passengerWithFaceTokenDao(): PassengerWithFaceTokenDao
    abstract fun passengerCheckinsDao(): PassengerCheckinDao
    abstract fun tripDao(): TripDao
    abstract fun vehicleDao(): VehicleDao
    abstract fun contractDao(): ContractDao
    abstract fun lineDao(): LineDao
    abstract fun lineHourDao(): LineHourDao
    abstract fun syncInfoDao(): SyncInfoDao
    abstract fun interestPointDao(): InterestPointDao
    abstract fun companySettingDao(): CompanySettingDao
    abstract fun serviceVariantDao(): ServiceVariantDao
    /**
     * variantVersionDao and variantStopDao each replace rows inside their own transaction. A
     * caller that replaces both levels runs two separate transactions unless it wraps them in one.
     */
    abstract fun variantVersionDao(): VariantVersionDao
    abstract fun variantStopDao(): VariantStopDao
    abstract fun lineHourVariantExceptionDao(): LineHourVariantExceptionDao
    abstract fun contractConfigurationDao(): ContractConfigurationDao
    abstract fun autoCloseStateDao(): AutoCloseStateDao
    abstract fun autoCloseEventDao(): AutoCloseEventDao
    abstract fun boardingDenialEventDao(): BoardingDenialEventDao
    abstract fun journeyDao(): JourneyDao
    abstract fun scheduledTripLocalDao(): ScheduledTripLocalDao
    abstract fun offlineBoardingReadDao(): OfflineBoardingReadDao
    abstract fun lineHourStopRuleDao(): LineHourStopRuleDao

    /**
     * Holds the process-wide singleton and the only code path that constructs the database.
     */
    companion object {
        /**
         * Volatile makes the instance written by the thread that built it visible to all other
         * threads. The lock-free first read in getDatabase can then return the finished database.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * The outer check skips the lock once the database exists. The inner check, under
         * synchronized, stops two threads that both saw null from each building a database: the
         * second finds the first one's instance. applicationContext keeps the singleton from
         * holding on to an Activity passed in as context.
         */
        fun getDatabase(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                // Opens the file validador_database. Upgrades step through the listed
                // single-version migrations in order; a device at version 24, for example, runs
                // 24→25, 25→26 and 26→27. The list must stay contiguous from 1 to 27, because a
                // gap leaves older installs with no path and opening fails. build() does not touch
                // the file; the first query opens it. also() stores the instance before the lock
                // is released.
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "validador_database")
                    .addMigrations(
                        MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10,
                        MIGRATION_10_11, MIGRATION_11_12, MIGRATION_12_13, MIGRATION_13_14, MIGRATION_14_15, MIGRATION_15_16, MIGRATION_16_17, MIGRATION_17_18, MIGRATION_18_19,
                        MIGRATION_19_20, MIGRATION_20_21, MIGRATION_21_22, MIGRATION_22_23, MIGRATION_23_24, MIGRATION_24_25, MIGRATION_25_26, MIGRATION_26_27
                    )
                    .build()
                    .also { INSTANCE = it }
            }
    }
}
