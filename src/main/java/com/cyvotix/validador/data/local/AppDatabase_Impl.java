/*
 * Sets up, checks and clears the on-device SQLite schema behind AppDatabase, and hands out one DAO
 * object per data area, each built the first time it is asked for. createOpenHelper builds a
 * RoomOpenHelper whose delegate does four jobs: it creates every table and index on a new file,
 * drops them all on a destructive migration, turns foreign keys on at each open, and compares the
 * live schema with the expected one table by table before the database is used. The same 24 table
 * names appear in five places: creation, drop, validation, the invalidation tracker and
 * clearAllTables. A table added or renamed in one place must be changed in all five, or validation
 * fails, or a table is missed when the database is cleared or dropped. Every DAO getter locks on
 * this instance and passes it to the DAO it builds.
 */
package com.cyvotix.validador.data.local;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.cyvotix.validador.data.dao.AutoCloseEventDao;
import com.cyvotix.validador.data.dao.AutoCloseEventDao_Impl;
import com.cyvotix.validador.data.dao.AutoCloseStateDao;
import com.cyvotix.validador.data.dao.AutoCloseStateDao_Impl;
import com.cyvotix.validador.data.dao.BoardingDenialEventDao;
import com.cyvotix.validador.data.dao.BoardingDenialEventDao_Impl;
import com.cyvotix.validador.data.dao.CompanySettingDao;
import com.cyvotix.validador.data.dao.CompanySettingDao_Impl;
import com.cyvotix.validador.data.dao.ContractConfigurationDao;
import com.cyvotix.validador.data.dao.ContractConfigurationDao_Impl;
import com.cyvotix.validador.data.dao.ContractDao;
import com.cyvotix.validador.data.dao.ContractDao_Impl;
import com.cyvotix.validador.data.dao.DriverDao;
import com.cyvotix.validador.data.dao.DriverDao_Impl;
import com.cyvotix.validador.data.dao.InterestPointDao;
import com.cyvotix.validador.data.dao.InterestPointDao_Impl;
import com.cyvotix.validador.data.dao.JourneyDao;
import com.cyvotix.validador.data.dao.JourneyDao_Impl;
import com.cyvotix.validador.data.dao.LineDao;
import com.cyvotix.validador.data.dao.LineDao_Impl;
import com.cyvotix.validador.data.dao.LineHourDao;
import com.cyvotix.validador.data.dao.LineHourDao_Impl;
import com.cyvotix.validador.data.dao.LineHourStopRuleDao;
import com.cyvotix.validador.data.dao.LineHourStopRuleDao_Impl;
import com.cyvotix.validador.data.dao.LineHourVariantExceptionDao;
import com.cyvotix.validador.data.dao.LineHourVariantExceptionDao_Impl;
import com.cyvotix.validador.data.dao.OfflineBoardingReadDao;
import com.cyvotix.validador.data.dao.OfflineBoardingReadDao_Impl;
import com.cyvotix.validador.data.dao.PassengerCheckinDao;
import com.cyvotix.validador.data.dao.PassengerCheckinDao_Impl;
import com.cyvotix.validador.data.dao.PassengerDao;
import com.cyvotix.validador.data.dao.PassengerDao_Impl;
import com.cyvotix.validador.data.dao.PassengerWithFaceTokenDao;
import com.cyvotix.validador.data.dao.PassengerWithFaceTokenDao_Impl;
import com.cyvotix.validador.data.dao.ScheduledTripLocalDao;
import com.cyvotix.validador.data.dao.ScheduledTripLocalDao_Impl;
import com.cyvotix.validador.data.dao.ServiceVariantDao;
import com.cyvotix.validador.data.dao.ServiceVariantDao_Impl;
import com.cyvotix.validador.data.dao.SyncInfoDao;
import com.cyvotix.validador.data.dao.SyncInfoDao_Impl;
import com.cyvotix.validador.data.dao.TripDao;
import com.cyvotix.validador.data.dao.TripDao_Impl;
import com.cyvotix.validador.data.dao.VariantStopDao;
import com.cyvotix.validador.data.dao.VariantStopDao_Impl;
import com.cyvotix.validador.data.dao.VariantVersionDao;
import com.cyvotix.validador.data.dao.VariantVersionDao_Impl;
import com.cyvotix.validador.data.dao.VehicleDao;
import com.cyvotix.validador.data.dao.VehicleDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Final subclass of AppDatabase that supplies the open helper, the invalidation tracker, table
 * clearing, the converter and auto-migration lookups, and the DAO getters. The annotation silences
 * the unchecked and deprecation warnings raised by the Room APIs used below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Holds the DAO returned by driverDao(), and stays null until that first call. It is volatile so
  // that an instance assigned inside the getter's synchronized block is visible to threads that
  // read the field on the unlocked fast path.
  private volatile DriverDao _driverDao;

  // Like every DAO field here, this one is written at most once, under the lock in its getter, and
  // nothing in this class sets it back to null. Later reads skip the lock entirely.
  private volatile PassengerDao _passengerDao;

  private volatile PassengerWithFaceTokenDao _passengerWithFaceTokenDao;

  // Backs passengerCheckinsDao(). The field name and the getter name differ by one letter, so
  // match them by type when tracing which getter fills which field.
  private volatile PassengerCheckinDao _passengerCheckinDao;

  private volatile TripDao _tripDao;

  private volatile VehicleDao _vehicleDao;

  private volatile ContractDao _contractDao;

  private volatile LineDao _lineDao;

  private volatile LineHourDao _lineHourDao;

  private volatile SyncInfoDao _syncInfoDao;

  private volatile InterestPointDao _interestPointDao;

  private volatile CompanySettingDao _companySettingDao;

  private volatile ServiceVariantDao _serviceVariantDao;

  private volatile VariantVersionDao _variantVersionDao;

  private volatile VariantStopDao _variantStopDao;

  private volatile LineHourVariantExceptionDao _lineHourVariantExceptionDao;

  private volatile ContractConfigurationDao _contractConfigurationDao;

  private volatile AutoCloseStateDao _autoCloseStateDao;

  private volatile AutoCloseEventDao _autoCloseEventDao;

  private volatile BoardingDenialEventDao _boardingDenialEventDao;

  private volatile JourneyDao _journeyDao;

  private volatile ScheduledTripLocalDao _scheduledTripLocalDao;

  private volatile OfflineBoardingReadDao _offlineBoardingReadDao;

  // Last of 24 DAO holders. Each has exactly one getter below, and that getter is the only place
  // it is assigned.
  private volatile LineHourStopRuleDao _lineHourStopRuleDao;

  // Assembles the open helper from the builder's configuration. The anonymous delegate holds all
  // schema work: create, drop, open, the migration hooks and validation. Those methods run later,
  // from the helper's open path, and this method itself issues no SQL.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 27 is the schema version given to the delegate. RoomOpenHelper compares it with the
    // version stored in the file to choose between creating, migrating or simply opening. The
    // first string passed after the delegate is the same one createAllTables writes into
    // room_master_table. If that hash changes in one place and not the other, the identity check
    // on open no longer matches.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(27) {
      // Runs when the file has no schema yet, and also after dropAllTables during a destructive
      // migration. IF NOT EXISTS turns each statement into a no-op for objects already present.
      // Tables may be created before the tables they reference (PassengerCheckins comes before
      // Trip) because SQLite resolves foreign key parents when rows change, not at CREATE time.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drivers is keyed by its own id with no AUTOINCREMENT. Apart from id, only name, isActive
        // and isDeleted are NOT NULL, and the two flags are stored as INTEGER.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Drivers` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `nickName` TEXT, `taxId` TEXT, `registration` TEXT, `photoUrl` TEXT, `birthDate` TEXT, `gender` TEXT, `isActive` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `identificadorNfc` TEXT, `createDate` TEXT, `updateDate` TEXT, `deleteDate` TEXT, PRIMARY KEY(`id`))");
        // Passengers carries contractId as a nullable INTEGER with no foreign key. Deleting a
        // contract therefore leaves its passengers in place, unlike Lines. enableFacial is the one
        // NOT NULL column besides id and fullName.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Passengers` (`id` INTEGER NOT NULL, `fullName` TEXT NOT NULL, `nickName` TEXT, `extraInfos` TEXT, `registration` TEXT, `nfcIdentifier` TEXT, `contractId` INTEGER, `photoUrl` TEXT, `status` INTEGER, `comments` TEXT, `createDate` TEXT, `updateDate` TEXT, `deleteDate` TEXT, `enableFacial` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Each face token row points at a Passengers id with ON DELETE CASCADE, so deleting a
        // passenger also deletes its token row. The cascade only fires on connections where
        // foreign_keys is ON, which onOpen sets. AUTOINCREMENT means SQLite will not reuse the id
        // of a deleted row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `PassengersWithFaceToken` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `passengerId` INTEGER NOT NULL, `faceToken` TEXT NOT NULL, `faceTokenHash` TEXT NOT NULL, `device` TEXT NOT NULL, FOREIGN KEY(`passengerId`) REFERENCES `Passengers`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The unique index allows at most one token row per passengerId. For example, a second
        // insert for passenger 7 conflicts with the existing row and fails unless the insert names
        // a conflict strategy.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_PassengersWithFaceToken_passengerId` ON `PassengersWithFaceToken` (`passengerId`)");
        // Plain, non-unique index for lookups by faceTokenHash. Two rows may share a hash value.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_PassengersWithFaceToken_faceTokenHash` ON `PassengersWithFaceToken` (`faceTokenHash`)");
        // Check-ins hang off Trip by the local mobileTripId with ON DELETE CASCADE, so removing a
        // trip removes its check-ins. passengerId is nullable and has no foreign key, so a
        // check-in can exist without a known passenger. The three clockOffset columns are optional
        // extras stored alongside dateTime.
        db.execSQL("CREATE TABLE IF NOT EXISTS `PassengerCheckins` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `passengerId` INTEGER, `mobileTripId` INTEGER NOT NULL, `lineId` INTEGER NOT NULL, `tripId` INTEGER NOT NULL, `androidId` TEXT NOT NULL, `nfcIdentifier` TEXT, `dateTime` TEXT NOT NULL, `statusId` INTEGER NOT NULL, `latLong` TEXT, `clockOffsetMs` INTEGER, `clockOffsetAgeSeconds` INTEGER, `clockOffsetSource` TEXT, FOREIGN KEY(`mobileTripId`) REFERENCES `Trip`(`mobileTripId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexing the child side of the foreign key lets SQLite find a trip's check-ins on delete
        // without scanning the whole table. validateSchema expects this index too.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_PassengerCheckins_mobileTripId` ON `PassengerCheckins` (`mobileTripId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_PassengerCheckins_passengerId` ON `PassengerCheckins` (`passengerId`)");
        // mobileTripId is the local AUTOINCREMENT key that PassengerCheckins references. The
        // separate nullable id column is not a key. lineId, vehicleId, driverId and lineHourId are
        // indexed but have no foreign keys, so deleting a line, vehicle or driver never touches
        // Trip rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Trip` (`mobileTripId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER, `lineId` INTEGER, `lineHourId` INTEGER, `vehicleId` INTEGER, `driverId` INTEGER, `startTripGmt` TEXT, `startLocation` TEXT, `otherVehicle` TEXT, `androidId` TEXT, `endLocation` TEXT, `endTripGmt` TEXT, `startLocationSource` TEXT, `serviceVariantId` INTEGER, `closedBy` TEXT, `syncRefusalReason` TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Trip_vehicleId` ON `Trip` (`vehicleId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Trip_driverId` ON `Trip` (`driverId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Trip_lineId` ON `Trip` (`lineId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Trip_lineHourId` ON `Trip` (`lineHourId`)");
        // Vehicles is keyed by the given id. plate is its only other required column, and the year
        // and capacity are nullable integers.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Vehicles` (`id` INTEGER NOT NULL, `plate` TEXT NOT NULL, `identifier` TEXT, `manufactureYear` INTEGER, `paxCapacity` INTEGER, `createDate` TEXT, `updateDate` TEXT, `deleteDate` TEXT, PRIMARY KEY(`id`))");
        // Contracts is the root of the only cascade chain in this schema. Deleting a contract row
        // deletes its Lines, and those deletes in turn remove the matching LinesHours.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Contracts` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `phone` TEXT, `startDate` TEXT, `companyId` INTEGER, `createDate` TEXT, `updateDate` TEXT, `deleteDate` TEXT, PRIMARY KEY(`id`))");
        // Lines.contractId is NOT NULL and cascades from Contracts. The column `order` is quoted
        // with backticks because ORDER is an SQL keyword; any hand-written query on it needs the
        // same quoting.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Lines` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `contractId` INTEGER NOT NULL, `order` INTEGER, `createDate` TEXT, `updateDate` TEXT, `deleteDate` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`contractId`) REFERENCES `Contracts`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Lines_contractId` ON `Lines` (`contractId`)");
        // A LinesHours row is a weekly slot: weekDay, departureHour and departureMinute are all
        // required integers. It cascades from Lines, while its nullable serviceVariantId has no
        // foreign key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `LinesHours` (`id` INTEGER NOT NULL, `weekDay` INTEGER NOT NULL, `departureHour` INTEGER NOT NULL, `departureMinute` INTEGER NOT NULL, `lineId` INTEGER NOT NULL, `createDate` TEXT, `updateDate` TEXT, `deleteDate` TEXT, `serviceVariantId` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`lineId`) REFERENCES `Lines`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_LinesHours_lineId` ON `LinesHours` (`lineId`)");
        // SyncInfo holds one row per table_name, because the name is the primary key. A second
        // plain insert for the same name conflicts instead of adding a row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SyncInfo` (`table_name` TEXT NOT NULL, `last_sync` TEXT NOT NULL, PRIMARY KEY(`table_name`))");
        // InterestPoints stores `order` as REAL NOT NULL, while Lines stores `order` as a nullable
        // INTEGER. latitud and longitud are TEXT, not numbers. lineId is indexed but has no
        // foreign key, so points outlive their line.
        db.execSQL("CREATE TABLE IF NOT EXISTS `InterestPoints` (`id` INTEGER NOT NULL, `lineId` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `photoUrl` TEXT, `order` REAL NOT NULL, `latitud` TEXT, `longitud` TEXT, `isAuxiliar` INTEGER NOT NULL, `radius` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_InterestPoints_lineId` ON `InterestPoints` (`lineId`)");
        // CompanySettings is a key–value table keyed by `key`. All three columns are required,
        // including updatedAt.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CompanySettings` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, PRIMARY KEY(`key`))");
        // ServiceVariants, VariantVersions, VariantStops and LineHourVariantExceptions refer to
        // each other only through plain indexed id columns, with no foreign keys. Deleting a
        // parent row here leaves its children behind unless the calling code deletes them itself.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ServiceVariants` (`id` INTEGER NOT NULL, `lineId` INTEGER NOT NULL, `name` TEXT NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ServiceVariants_lineId` ON `ServiceVariants` (`lineId`)");
        // A version needs effectiveStart, while effectiveEnd may be NULL. Both are stored as TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `VariantVersions` (`id` INTEGER NOT NULL, `serviceVariantId` INTEGER NOT NULL, `effectiveStart` TEXT NOT NULL, `effectiveEnd` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_VariantVersions_serviceVariantId` ON `VariantVersions` (`serviceVariantId`)");
        // VariantStops carries canBoard and canDisembark as NOT NULL integers. The per-hour
        // overrides in LineHourStopRules keep the same two columns nullable. radiusOverride is
        // optional.
        db.execSQL("CREATE TABLE IF NOT EXISTS `VariantStops` (`id` INTEGER NOT NULL, `variantVersionId` INTEGER NOT NULL, `order` REAL NOT NULL, `interestPointId` INTEGER NOT NULL, `radiusOverride` INTEGER, `canBoard` INTEGER NOT NULL, `canDisembark` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_VariantStops_variantVersionId` ON `VariantStops` (`variantVersionId`)");
        // An exception row ties a lineHourId to a TEXT date with a required integer type.
        // serviceVariantId is nullable.
        db.execSQL("CREATE TABLE IF NOT EXISTS `LineHourVariantExceptions` (`id` INTEGER NOT NULL, `lineHourId` INTEGER NOT NULL, `date` TEXT NOT NULL, `serviceVariantId` INTEGER, `type` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_LineHourVariantExceptions_lineHourId` ON `LineHourVariantExceptions` (`lineHourId`)");
        // ContractConfiguration is the only entity table here keyed by a TEXT id. It has separate
        // single-column indexes on contractId and on type, and area is its one nullable column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ContractConfiguration` (`id` TEXT NOT NULL, `contractId` INTEGER NOT NULL, `type` TEXT NOT NULL, `value` TEXT NOT NULL, `area` TEXT, `updatedAt` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ContractConfiguration_contractId` ON `ContractConfiguration` (`contractId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ContractConfiguration_type` ON `ContractConfiguration` (`type`)");
        // AutoCloseState is keyed by mobileTripId, so each trip has at most one state row. It has
        // no foreign key to Trip, so deleting a trip leaves its state row in place.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AutoCloseState` (`mobileTripId` INTEGER NOT NULL, `phase` TEXT NOT NULL, `countdownRemainingMs` INTEGER, `frozen` INTEGER NOT NULL, `parametersSnapshot` TEXT, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, PRIMARY KEY(`mobileTripId`))");
        // AutoCloseEvent rows get an AUTOINCREMENT id. eventUid is required but, unlike in
        // BoardingDenialEvent and OfflineBoardingRead, not unique. sentAt is nullable and indexed,
        // and accuracy is the only REAL column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AutoCloseEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventUid` TEXT NOT NULL, `mobileTripId` INTEGER NOT NULL, `androidId` TEXT, `eventType` TEXT NOT NULL, `eventTimeGmt` TEXT NOT NULL, `latLong` TEXT, `accuracy` REAL, `parameters` TEXT, `sentAt` TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_AutoCloseEvent_sentAt` ON `AutoCloseEvent` (`sentAt`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_AutoCloseEvent_mobileTripId` ON `AutoCloseEvent` (`mobileTripId`)");
        // BoardingDenialEvent needs only eventUid, reasonCode and occurredUtc. The trip,
        // passenger, watermark and sync columns may all be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `BoardingDenialEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventUid` TEXT NOT NULL, `androidId` TEXT, `reasonCode` TEXT NOT NULL, `occurredUtc` TEXT NOT NULL, `passengerRef` TEXT, `tripRef` INTEGER, `mobileTripId` INTEGER, `watermarkPassageiros` TEXT, `watermarkBlocos` TEXT, `watermarkConfig` TEXT, `appVersion` TEXT, `lastSyncUtc` TEXT, `sentAt` TEXT)");
        // Index on the nullable sentAt column, which speeds filters that compare it or test it for
        // NULL.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_BoardingDenialEvent_sentAt` ON `BoardingDenialEvent` (`sentAt`)");
        // The unique index rejects a second row with an eventUid that is already stored.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_BoardingDenialEvent_eventUid` ON `BoardingDenialEvent` (`eventUid`)");
        // Journey has an AUTOINCREMENT id and no indexes beyond its key. status and the three
        // start timestamps are required; endedAtUtc and endReason are nullable.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Journey` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `driverId` INTEGER NOT NULL, `driverIdentifier` TEXT, `driverName` TEXT, `vehicleId` INTEGER NOT NULL, `vehicleIdentifier` TEXT, `contractId` INTEGER NOT NULL, `contractName` TEXT, `startedAtUtc` TEXT NOT NULL, `startedAtLocal` TEXT NOT NULL, `localStartDate` TEXT NOT NULL, `endedAtUtc` TEXT, `endReason` TEXT, `status` TEXT NOT NULL)");
        // ScheduledTripLocal is keyed by the given id, with no AUTOINCREMENT. lineHourId,
        // lineTitle and direction are optional.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ScheduledTripLocal` (`id` INTEGER NOT NULL, `plannedVehicleId` INTEGER NOT NULL, `operationalDate` TEXT NOT NULL, `lineId` INTEGER NOT NULL, `lineHourId` INTEGER, `lineTitle` TEXT, `scheduledDepartureUtc` TEXT NOT NULL, `direction` INTEGER, `state` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Because this composite index leads with plannedVehicleId, it serves lookups by
        // plannedVehicleId alone or by both columns, but not by operationalDate alone.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ScheduledTripLocal_plannedVehicleId_operationalDate` ON `ScheduledTripLocal` (`plannedVehicleId`, `operationalDate`)");
        // OfflineBoardingRead stores each read with its reader, seq, uidHex, capture time and a
        // required TEXT state. reconciledTripId and sentAt stay nullable.
        db.execSQL("CREATE TABLE IF NOT EXISTS `OfflineBoardingRead` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventUid` TEXT NOT NULL, `readerMac` TEXT NOT NULL, `seq` INTEGER NOT NULL, `uidHex` TEXT NOT NULL, `nfcIdentifier` TEXT, `capturedEpoch` INTEGER NOT NULL, `receivedUtc` TEXT NOT NULL, `state` TEXT NOT NULL, `reconciledTripId` INTEGER, `sentAt` TEXT)");
        // At most one row per (readerMac, seq) pair. For example, reader A with seq 5 and reader B
        // with seq 5 are both accepted, but a second row for reader A with seq 5 conflicts.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_OfflineBoardingRead_readerMac_seq` ON `OfflineBoardingRead` (`readerMac`, `seq`)");
        // eventUid is unique as well, so a row can conflict on either unique index independently.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_OfflineBoardingRead_eventUid` ON `OfflineBoardingRead` (`eventUid`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_OfflineBoardingRead_sentAt` ON `OfflineBoardingRead` (`sentAt`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_OfflineBoardingRead_state` ON `OfflineBoardingRead` (`state`)");
        // LineHourStopRules has no id column; the pair (lineHourId, variantStopId) is its key, so
        // there is one rule per hour and stop.
        db.execSQL("CREATE TABLE IF NOT EXISTS `LineHourStopRules` (`lineHourId` INTEGER NOT NULL, `variantStopId` INTEGER NOT NULL, `canBoard` INTEGER, `canDisembark` INTEGER, PRIMARY KEY(`lineHourId`, `variantStopId`))");
        // The primary key index leads with lineHourId, so queries by variantStopId alone need this
        // separate index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_LineHourStopRules_variantStopId` ON `LineHourStopRules` (`variantStopId`)");
        // RoomOpenHelper keeps the schema identity row in room_master_table.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites the row with the same id instead of adding one. The stored
        // hash equals the first hash given to RoomOpenHelper.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '89875c1e24eb1784d18e9db9d22e6f2e')");
      }

      // Used when a destructive migration is chosen: every table is dropped, which loses all rows,
      // and room_master_table is left alone. The callbacks are told only after the 24 drops, so
      // code reacting to the destructive migration sees the old tables gone.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `Drivers`");
        db.execSQL("DROP TABLE IF EXISTS `Passengers`");
        db.execSQL("DROP TABLE IF EXISTS `PassengersWithFaceToken`");
        db.execSQL("DROP TABLE IF EXISTS `PassengerCheckins`");
        db.execSQL("DROP TABLE IF EXISTS `Trip`");
        db.execSQL("DROP TABLE IF EXISTS `Vehicles`");
        db.execSQL("DROP TABLE IF EXISTS `Contracts`");
        db.execSQL("DROP TABLE IF EXISTS `Lines`");
        db.execSQL("DROP TABLE IF EXISTS `LinesHours`");
        db.execSQL("DROP TABLE IF EXISTS `SyncInfo`");
        db.execSQL("DROP TABLE IF EXISTS `InterestPoints`");
        db.execSQL("DROP TABLE IF EXISTS `CompanySettings`");
        db.execSQL("DROP TABLE IF EXISTS `ServiceVariants`");
        db.execSQL("DROP TABLE IF EXISTS `VariantVersions`");
        db.execSQL("DROP TABLE IF EXISTS `VariantStops`");
        db.execSQL("DROP TABLE IF EXISTS `LineHourVariantExceptions`");
        db.execSQL("DROP TABLE IF EXISTS `ContractConfiguration`");
        db.execSQL("DROP TABLE IF EXISTS `AutoCloseState`");
        db.execSQL("DROP TABLE IF EXISTS `AutoCloseEvent`");
        db.execSQL("DROP TABLE IF EXISTS `BoardingDenialEvent`");
        db.execSQL("DROP TABLE IF EXISTS `Journey`");
        db.execSQL("DROP TABLE IF EXISTS `ScheduledTripLocal`");
        db.execSQL("DROP TABLE IF EXISTS `OfflineBoardingRead`");
        db.execSQL("DROP TABLE IF EXISTS `LineHourStopRules`");
        // Copies the callback list into a local before the loop; the field is null when no
        // callbacks were registered.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a new file. The tables already exist when the registered
      // callbacks are invoked.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs on every open, including after a create or migration. The order matters: the
      // connection is stored, foreign keys are enabled, the invalidation tracker is set up, and
      // only then do the user callbacks get the database.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the opened connection in the base class's mDatabase field before anything else
        // runs on it.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the invalidation tracker on this connection before the user callbacks run.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Drops any FTS sync triggers before migrations run. This schema declares no FTS tables,
      // since the shadow table map in createInvalidationTracker is empty.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // No work is needed after a migration; any schema errors are caught by onValidateSchema.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // For each of the 24 tables, builds the expected TableInfo, reads the live one, and returns
      // a failure result at the first table that differs, so later tables are not checked. Tables
      // are visited in the same order as createAllTables, so an error names the earliest
      // mismatching table in that order.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Each Column takes name, declared type, whether it is NOT NULL, its position in the
        // primary key (0 for none), default value and origin. For example, id is INTEGER, NOT NULL
        // and the first key column. The map's initial capacity matches this table's 14 columns.
        final HashMap<String, TableInfo.Column> _columnsDrivers = new HashMap<String, TableInfo.Column>(14);
        _columnsDrivers.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivers.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivers.put("nickName", new TableInfo.Column("nickName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivers.put("taxId", new TableInfo.Column("taxId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivers.put("registration", new TableInfo.Column("registration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivers.put("photoUrl", new TableInfo.Column("photoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivers.put("birthDate", new TableInfo.Column("birthDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivers.put("gender", new TableInfo.Column("gender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivers.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivers.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivers.put("identificadorNfc", new TableInfo.Column("identificadorNfc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivers.put("createDate", new TableInfo.Column("createDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivers.put("updateDate", new TableInfo.Column("updateDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrivers.put("deleteDate", new TableInfo.Column("deleteDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets say the expected Drivers table declares no foreign keys and no indexes.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDrivers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDrivers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDrivers = new TableInfo("Drivers", _columnsDrivers, _foreignKeysDrivers, _indicesDrivers);
        // Reads the live table's columns, foreign keys and indexes from the open database so they
        // can be compared with the expected definition.
        final TableInfo _existingDrivers = TableInfo.read(db, "Drivers");
        // On any difference in columns, types, nullability, keys or indexes, the result carries
        // the entity class name plus the expected and found table text, which is the quickest way
        // to see which column drifted.
        if (!_infoDrivers.equals(_existingDrivers)) {
          return new RoomOpenHelper.ValidationResult(false, "Drivers(com.cyvotix.validador.data.model.Driver).\n"
                  + " Expected:\n" + _infoDrivers + "\n"
                  + " Found:\n" + _existingDrivers);
        }
        final HashMap<String, TableInfo.Column> _columnsPassengers = new HashMap<String, TableInfo.Column>(14);
        _columnsPassengers.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengers.put("fullName", new TableInfo.Column("fullName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengers.put("nickName", new TableInfo.Column("nickName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengers.put("extraInfos", new TableInfo.Column("extraInfos", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengers.put("registration", new TableInfo.Column("registration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengers.put("nfcIdentifier", new TableInfo.Column("nfcIdentifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengers.put("contractId", new TableInfo.Column("contractId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengers.put("photoUrl", new TableInfo.Column("photoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengers.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengers.put("comments", new TableInfo.Column("comments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengers.put("createDate", new TableInfo.Column("createDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengers.put("updateDate", new TableInfo.Column("updateDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengers.put("deleteDate", new TableInfo.Column("deleteDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengers.put("enableFacial", new TableInfo.Column("enableFacial", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPassengers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPassengers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPassengers = new TableInfo("Passengers", _columnsPassengers, _foreignKeysPassengers, _indicesPassengers);
        final TableInfo _existingPassengers = TableInfo.read(db, "Passengers");
        if (!_infoPassengers.equals(_existingPassengers)) {
          return new RoomOpenHelper.ValidationResult(false, "Passengers(com.cyvotix.validador.data.model.Passenger).\n"
                  + " Expected:\n" + _infoPassengers + "\n"
                  + " Found:\n" + _existingPassengers);
        }
        final HashMap<String, TableInfo.Column> _columnsPassengersWithFaceToken = new HashMap<String, TableInfo.Column>(5);
        _columnsPassengersWithFaceToken.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengersWithFaceToken.put("passengerId", new TableInfo.Column("passengerId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengersWithFaceToken.put("faceToken", new TableInfo.Column("faceToken", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengersWithFaceToken.put("faceTokenHash", new TableInfo.Column("faceTokenHash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengersWithFaceToken.put("device", new TableInfo.Column("device", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPassengersWithFaceToken = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are the referenced table, the ON DELETE action, the ON UPDATE
        // action, the child columns and the parent columns. This must match the CASCADE and NO
        // ACTION clauses in createAllTables.
        _foreignKeysPassengersWithFaceToken.add(new TableInfo.ForeignKey("Passengers", "CASCADE", "NO ACTION", Arrays.asList("passengerId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesPassengersWithFaceToken = new HashSet<TableInfo.Index>(2);
        // Index arguments are the name, whether it is unique, the columns and their sort orders.
        // Here unique is true, matching the CREATE UNIQUE INDEX for passengerId.
        _indicesPassengersWithFaceToken.add(new TableInfo.Index("index_PassengersWithFaceToken_passengerId", true, Arrays.asList("passengerId"), Arrays.asList("ASC")));
        _indicesPassengersWithFaceToken.add(new TableInfo.Index("index_PassengersWithFaceToken_faceTokenHash", false, Arrays.asList("faceTokenHash"), Arrays.asList("ASC")));
        final TableInfo _infoPassengersWithFaceToken = new TableInfo("PassengersWithFaceToken", _columnsPassengersWithFaceToken, _foreignKeysPassengersWithFaceToken, _indicesPassengersWithFaceToken);
        final TableInfo _existingPassengersWithFaceToken = TableInfo.read(db, "PassengersWithFaceToken");
        if (!_infoPassengersWithFaceToken.equals(_existingPassengersWithFaceToken)) {
          return new RoomOpenHelper.ValidationResult(false, "PassengersWithFaceToken(com.cyvotix.validador.data.model.PassengerWithFaceToken).\n"
                  + " Expected:\n" + _infoPassengersWithFaceToken + "\n"
                  + " Found:\n" + _existingPassengersWithFaceToken);
        }
        final HashMap<String, TableInfo.Column> _columnsPassengerCheckins = new HashMap<String, TableInfo.Column>(13);
        _columnsPassengerCheckins.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengerCheckins.put("passengerId", new TableInfo.Column("passengerId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengerCheckins.put("mobileTripId", new TableInfo.Column("mobileTripId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengerCheckins.put("lineId", new TableInfo.Column("lineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengerCheckins.put("tripId", new TableInfo.Column("tripId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengerCheckins.put("androidId", new TableInfo.Column("androidId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengerCheckins.put("nfcIdentifier", new TableInfo.Column("nfcIdentifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengerCheckins.put("dateTime", new TableInfo.Column("dateTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengerCheckins.put("statusId", new TableInfo.Column("statusId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengerCheckins.put("latLong", new TableInfo.Column("latLong", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengerCheckins.put("clockOffsetMs", new TableInfo.Column("clockOffsetMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengerCheckins.put("clockOffsetAgeSeconds", new TableInfo.Column("clockOffsetAgeSeconds", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengerCheckins.put("clockOffsetSource", new TableInfo.Column("clockOffsetSource", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPassengerCheckins = new HashSet<TableInfo.ForeignKey>(1);
        // Expects the cascade from Trip(mobileTripId). If the foreign key clause in
        // createAllTables is changed without this line, validation fails on open.
        _foreignKeysPassengerCheckins.add(new TableInfo.ForeignKey("Trip", "CASCADE", "NO ACTION", Arrays.asList("mobileTripId"), Arrays.asList("mobileTripId")));
        final HashSet<TableInfo.Index> _indicesPassengerCheckins = new HashSet<TableInfo.Index>(2);
        _indicesPassengerCheckins.add(new TableInfo.Index("index_PassengerCheckins_mobileTripId", false, Arrays.asList("mobileTripId"), Arrays.asList("ASC")));
        _indicesPassengerCheckins.add(new TableInfo.Index("index_PassengerCheckins_passengerId", false, Arrays.asList("passengerId"), Arrays.asList("ASC")));
        final TableInfo _infoPassengerCheckins = new TableInfo("PassengerCheckins", _columnsPassengerCheckins, _foreignKeysPassengerCheckins, _indicesPassengerCheckins);
        final TableInfo _existingPassengerCheckins = TableInfo.read(db, "PassengerCheckins");
        if (!_infoPassengerCheckins.equals(_existingPassengerCheckins)) {
          return new RoomOpenHelper.ValidationResult(false, "PassengerCheckins(com.cyvotix.validador.data.model.PassengerCheckin).\n"
                  + " Expected:\n" + _infoPassengerCheckins + "\n"
                  + " Found:\n" + _existingPassengerCheckins);
        }
        // Trip's key column is mobileTripId (key position 1), while id is a plain nullable column.
        final HashMap<String, TableInfo.Column> _columnsTrip = new HashMap<String, TableInfo.Column>(16);
        _columnsTrip.put("mobileTripId", new TableInfo.Column("mobileTripId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("id", new TableInfo.Column("id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("lineId", new TableInfo.Column("lineId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("lineHourId", new TableInfo.Column("lineHourId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("vehicleId", new TableInfo.Column("vehicleId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("driverId", new TableInfo.Column("driverId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("startTripGmt", new TableInfo.Column("startTripGmt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("startLocation", new TableInfo.Column("startLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("otherVehicle", new TableInfo.Column("otherVehicle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("androidId", new TableInfo.Column("androidId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("endLocation", new TableInfo.Column("endLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("endTripGmt", new TableInfo.Column("endTripGmt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("startLocationSource", new TableInfo.Column("startLocationSource", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("serviceVariantId", new TableInfo.Column("serviceVariantId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("closedBy", new TableInfo.Column("closedBy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("syncRefusalReason", new TableInfo.Column("syncRefusalReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrip = new HashSet<TableInfo.ForeignKey>(0);
        // Expects the four single-column Trip indexes and no foreign keys.
        final HashSet<TableInfo.Index> _indicesTrip = new HashSet<TableInfo.Index>(4);
        _indicesTrip.add(new TableInfo.Index("index_Trip_vehicleId", false, Arrays.asList("vehicleId"), Arrays.asList("ASC")));
        _indicesTrip.add(new TableInfo.Index("index_Trip_driverId", false, Arrays.asList("driverId"), Arrays.asList("ASC")));
        _indicesTrip.add(new TableInfo.Index("index_Trip_lineId", false, Arrays.asList("lineId"), Arrays.asList("ASC")));
        _indicesTrip.add(new TableInfo.Index("index_Trip_lineHourId", false, Arrays.asList("lineHourId"), Arrays.asList("ASC")));
        final TableInfo _infoTrip = new TableInfo("Trip", _columnsTrip, _foreignKeysTrip, _indicesTrip);
        final TableInfo _existingTrip = TableInfo.read(db, "Trip");
        if (!_infoTrip.equals(_existingTrip)) {
          return new RoomOpenHelper.ValidationResult(false, "Trip(com.cyvotix.validador.data.model.Trip).\n"
                  + " Expected:\n" + _infoTrip + "\n"
                  + " Found:\n" + _existingTrip);
        }
        final HashMap<String, TableInfo.Column> _columnsVehicles = new HashMap<String, TableInfo.Column>(8);
        _columnsVehicles.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVehicles.put("plate", new TableInfo.Column("plate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVehicles.put("identifier", new TableInfo.Column("identifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVehicles.put("manufactureYear", new TableInfo.Column("manufactureYear", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVehicles.put("paxCapacity", new TableInfo.Column("paxCapacity", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVehicles.put("createDate", new TableInfo.Column("createDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVehicles.put("updateDate", new TableInfo.Column("updateDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVehicles.put("deleteDate", new TableInfo.Column("deleteDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVehicles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVehicles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVehicles = new TableInfo("Vehicles", _columnsVehicles, _foreignKeysVehicles, _indicesVehicles);
        final TableInfo _existingVehicles = TableInfo.read(db, "Vehicles");
        if (!_infoVehicles.equals(_existingVehicles)) {
          return new RoomOpenHelper.ValidationResult(false, "Vehicles(com.cyvotix.validador.data.model.Vehicle).\n"
                  + " Expected:\n" + _infoVehicles + "\n"
                  + " Found:\n" + _existingVehicles);
        }
        final HashMap<String, TableInfo.Column> _columnsContracts = new HashMap<String, TableInfo.Column>(8);
        _columnsContracts.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("startDate", new TableInfo.Column("startDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("companyId", new TableInfo.Column("companyId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("createDate", new TableInfo.Column("createDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("updateDate", new TableInfo.Column("updateDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("deleteDate", new TableInfo.Column("deleteDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContracts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContracts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContracts = new TableInfo("Contracts", _columnsContracts, _foreignKeysContracts, _indicesContracts);
        final TableInfo _existingContracts = TableInfo.read(db, "Contracts");
        if (!_infoContracts.equals(_existingContracts)) {
          return new RoomOpenHelper.ValidationResult(false, "Contracts(com.cyvotix.validador.data.model.Contract).\n"
                  + " Expected:\n" + _infoContracts + "\n"
                  + " Found:\n" + _existingContracts);
        }
        final HashMap<String, TableInfo.Column> _columnsLines = new HashMap<String, TableInfo.Column>(8);
        _columnsLines.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("contractId", new TableInfo.Column("contractId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Lines.order is expected as a nullable INTEGER, so a live REAL column here would fail
        // validation even though InterestPoints uses REAL for its order.
        _columnsLines.put("order", new TableInfo.Column("order", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("createDate", new TableInfo.Column("createDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("updateDate", new TableInfo.Column("updateDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("deleteDate", new TableInfo.Column("deleteDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLines = new HashSet<TableInfo.ForeignKey>(1);
        // Expects Lines to cascade from Contracts through contractId.
        _foreignKeysLines.add(new TableInfo.ForeignKey("Contracts", "CASCADE", "NO ACTION", Arrays.asList("contractId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesLines = new HashSet<TableInfo.Index>(1);
        _indicesLines.add(new TableInfo.Index("index_Lines_contractId", false, Arrays.asList("contractId"), Arrays.asList("ASC")));
        final TableInfo _infoLines = new TableInfo("Lines", _columnsLines, _foreignKeysLines, _indicesLines);
        final TableInfo _existingLines = TableInfo.read(db, "Lines");
        if (!_infoLines.equals(_existingLines)) {
          return new RoomOpenHelper.ValidationResult(false, "Lines(com.cyvotix.validador.data.model.Line).\n"
                  + " Expected:\n" + _infoLines + "\n"
                  + " Found:\n" + _existingLines);
        }
        final HashMap<String, TableInfo.Column> _columnsLinesHours = new HashMap<String, TableInfo.Column>(9);
        _columnsLinesHours.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinesHours.put("weekDay", new TableInfo.Column("weekDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinesHours.put("departureHour", new TableInfo.Column("departureHour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinesHours.put("departureMinute", new TableInfo.Column("departureMinute", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinesHours.put("lineId", new TableInfo.Column("lineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinesHours.put("createDate", new TableInfo.Column("createDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinesHours.put("updateDate", new TableInfo.Column("updateDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinesHours.put("deleteDate", new TableInfo.Column("deleteDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinesHours.put("serviceVariantId", new TableInfo.Column("serviceVariantId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLinesHours = new HashSet<TableInfo.ForeignKey>(1);
        // Expects LinesHours to cascade from Lines, the second link of the contract cascade chain.
        _foreignKeysLinesHours.add(new TableInfo.ForeignKey("Lines", "CASCADE", "NO ACTION", Arrays.asList("lineId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesLinesHours = new HashSet<TableInfo.Index>(1);
        _indicesLinesHours.add(new TableInfo.Index("index_LinesHours_lineId", false, Arrays.asList("lineId"), Arrays.asList("ASC")));
        final TableInfo _infoLinesHours = new TableInfo("LinesHours", _columnsLinesHours, _foreignKeysLinesHours, _indicesLinesHours);
        final TableInfo _existingLinesHours = TableInfo.read(db, "LinesHours");
        if (!_infoLinesHours.equals(_existingLinesHours)) {
          return new RoomOpenHelper.ValidationResult(false, "LinesHours(com.cyvotix.validador.data.model.LineHour).\n"
                  + " Expected:\n" + _infoLinesHours + "\n"
                  + " Found:\n" + _existingLinesHours);
        }
        final HashMap<String, TableInfo.Column> _columnsSyncInfo = new HashMap<String, TableInfo.Column>(2);
        // SyncInfo's key is the TEXT column table_name at key position 1.
        _columnsSyncInfo.put("table_name", new TableInfo.Column("table_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncInfo.put("last_sync", new TableInfo.Column("last_sync", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncInfo = new TableInfo("SyncInfo", _columnsSyncInfo, _foreignKeysSyncInfo, _indicesSyncInfo);
        final TableInfo _existingSyncInfo = TableInfo.read(db, "SyncInfo");
        if (!_infoSyncInfo.equals(_existingSyncInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "SyncInfo(com.cyvotix.validador.data.model.SyncInfo).\n"
                  + " Expected:\n" + _infoSyncInfo + "\n"
                  + " Found:\n" + _existingSyncInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsInterestPoints = new HashMap<String, TableInfo.Column>(10);
        _columnsInterestPoints.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInterestPoints.put("lineId", new TableInfo.Column("lineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInterestPoints.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInterestPoints.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInterestPoints.put("photoUrl", new TableInfo.Column("photoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // InterestPoints.order is expected to be REAL and NOT NULL.
        _columnsInterestPoints.put("order", new TableInfo.Column("order", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInterestPoints.put("latitud", new TableInfo.Column("latitud", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInterestPoints.put("longitud", new TableInfo.Column("longitud", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInterestPoints.put("isAuxiliar", new TableInfo.Column("isAuxiliar", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInterestPoints.put("radius", new TableInfo.Column("radius", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInterestPoints = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInterestPoints = new HashSet<TableInfo.Index>(1);
        _indicesInterestPoints.add(new TableInfo.Index("index_InterestPoints_lineId", false, Arrays.asList("lineId"), Arrays.asList("ASC")));
        final TableInfo _infoInterestPoints = new TableInfo("InterestPoints", _columnsInterestPoints, _foreignKeysInterestPoints, _indicesInterestPoints);
        final TableInfo _existingInterestPoints = TableInfo.read(db, "InterestPoints");
        if (!_infoInterestPoints.equals(_existingInterestPoints)) {
          return new RoomOpenHelper.ValidationResult(false, "InterestPoints(com.cyvotix.validador.data.model.InterestPoint).\n"
                  + " Expected:\n" + _infoInterestPoints + "\n"
                  + " Found:\n" + _existingInterestPoints);
        }
        final HashMap<String, TableInfo.Column> _columnsCompanySettings = new HashMap<String, TableInfo.Column>(3);
        _columnsCompanySettings.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCompanySettings.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCompanySettings.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCompanySettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCompanySettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCompanySettings = new TableInfo("CompanySettings", _columnsCompanySettings, _foreignKeysCompanySettings, _indicesCompanySettings);
        final TableInfo _existingCompanySettings = TableInfo.read(db, "CompanySettings");
        if (!_infoCompanySettings.equals(_existingCompanySettings)) {
          return new RoomOpenHelper.ValidationResult(false, "CompanySettings(com.cyvotix.validador.data.model.CompanySetting).\n"
                  + " Expected:\n" + _infoCompanySettings + "\n"
                  + " Found:\n" + _existingCompanySettings);
        }
        final HashMap<String, TableInfo.Column> _columnsServiceVariants = new HashMap<String, TableInfo.Column>(4);
        _columnsServiceVariants.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceVariants.put("lineId", new TableInfo.Column("lineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceVariants.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceVariants.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServiceVariants = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServiceVariants = new HashSet<TableInfo.Index>(1);
        _indicesServiceVariants.add(new TableInfo.Index("index_ServiceVariants_lineId", false, Arrays.asList("lineId"), Arrays.asList("ASC")));
        final TableInfo _infoServiceVariants = new TableInfo("ServiceVariants", _columnsServiceVariants, _foreignKeysServiceVariants, _indicesServiceVariants);
        final TableInfo _existingServiceVariants = TableInfo.read(db, "ServiceVariants");
        if (!_infoServiceVariants.equals(_existingServiceVariants)) {
          return new RoomOpenHelper.ValidationResult(false, "ServiceVariants(com.cyvotix.validador.data.model.ServiceVariant).\n"
                  + " Expected:\n" + _infoServiceVariants + "\n"
                  + " Found:\n" + _existingServiceVariants);
        }
        final HashMap<String, TableInfo.Column> _columnsVariantVersions = new HashMap<String, TableInfo.Column>(4);
        _columnsVariantVersions.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVariantVersions.put("serviceVariantId", new TableInfo.Column("serviceVariantId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVariantVersions.put("effectiveStart", new TableInfo.Column("effectiveStart", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVariantVersions.put("effectiveEnd", new TableInfo.Column("effectiveEnd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVariantVersions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVariantVersions = new HashSet<TableInfo.Index>(1);
        _indicesVariantVersions.add(new TableInfo.Index("index_VariantVersions_serviceVariantId", false, Arrays.asList("serviceVariantId"), Arrays.asList("ASC")));
        final TableInfo _infoVariantVersions = new TableInfo("VariantVersions", _columnsVariantVersions, _foreignKeysVariantVersions, _indicesVariantVersions);
        final TableInfo _existingVariantVersions = TableInfo.read(db, "VariantVersions");
        if (!_infoVariantVersions.equals(_existingVariantVersions)) {
          return new RoomOpenHelper.ValidationResult(false, "VariantVersions(com.cyvotix.validador.data.model.VariantVersion).\n"
                  + " Expected:\n" + _infoVariantVersions + "\n"
                  + " Found:\n" + _existingVariantVersions);
        }
        final HashMap<String, TableInfo.Column> _columnsVariantStops = new HashMap<String, TableInfo.Column>(7);
        _columnsVariantStops.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVariantStops.put("variantVersionId", new TableInfo.Column("variantVersionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVariantStops.put("order", new TableInfo.Column("order", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVariantStops.put("interestPointId", new TableInfo.Column("interestPointId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVariantStops.put("radiusOverride", new TableInfo.Column("radiusOverride", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVariantStops.put("canBoard", new TableInfo.Column("canBoard", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVariantStops.put("canDisembark", new TableInfo.Column("canDisembark", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVariantStops = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVariantStops = new HashSet<TableInfo.Index>(1);
        _indicesVariantStops.add(new TableInfo.Index("index_VariantStops_variantVersionId", false, Arrays.asList("variantVersionId"), Arrays.asList("ASC")));
        final TableInfo _infoVariantStops = new TableInfo("VariantStops", _columnsVariantStops, _foreignKeysVariantStops, _indicesVariantStops);
        final TableInfo _existingVariantStops = TableInfo.read(db, "VariantStops");
        if (!_infoVariantStops.equals(_existingVariantStops)) {
          return new RoomOpenHelper.ValidationResult(false, "VariantStops(com.cyvotix.validador.data.model.VariantStop).\n"
                  + " Expected:\n" + _infoVariantStops + "\n"
                  + " Found:\n" + _existingVariantStops);
        }
        final HashMap<String, TableInfo.Column> _columnsLineHourVariantExceptions = new HashMap<String, TableInfo.Column>(5);
        _columnsLineHourVariantExceptions.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLineHourVariantExceptions.put("lineHourId", new TableInfo.Column("lineHourId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLineHourVariantExceptions.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLineHourVariantExceptions.put("serviceVariantId", new TableInfo.Column("serviceVariantId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLineHourVariantExceptions.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLineHourVariantExceptions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLineHourVariantExceptions = new HashSet<TableInfo.Index>(1);
        _indicesLineHourVariantExceptions.add(new TableInfo.Index("index_LineHourVariantExceptions_lineHourId", false, Arrays.asList("lineHourId"), Arrays.asList("ASC")));
        final TableInfo _infoLineHourVariantExceptions = new TableInfo("LineHourVariantExceptions", _columnsLineHourVariantExceptions, _foreignKeysLineHourVariantExceptions, _indicesLineHourVariantExceptions);
        final TableInfo _existingLineHourVariantExceptions = TableInfo.read(db, "LineHourVariantExceptions");
        if (!_infoLineHourVariantExceptions.equals(_existingLineHourVariantExceptions)) {
          return new RoomOpenHelper.ValidationResult(false, "LineHourVariantExceptions(com.cyvotix.validador.data.model.LineHourVariantException).\n"
                  + " Expected:\n" + _infoLineHourVariantExceptions + "\n"
                  + " Found:\n" + _existingLineHourVariantExceptions);
        }
        final HashMap<String, TableInfo.Column> _columnsContractConfiguration = new HashMap<String, TableInfo.Column>(6);
        // ContractConfiguration expects a TEXT primary key, unlike the INTEGER keys elsewhere.
        _columnsContractConfiguration.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractConfiguration.put("contractId", new TableInfo.Column("contractId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractConfiguration.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractConfiguration.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractConfiguration.put("area", new TableInfo.Column("area", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractConfiguration.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContractConfiguration = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContractConfiguration = new HashSet<TableInfo.Index>(2);
        _indicesContractConfiguration.add(new TableInfo.Index("index_ContractConfiguration_contractId", false, Arrays.asList("contractId"), Arrays.asList("ASC")));
        _indicesContractConfiguration.add(new TableInfo.Index("index_ContractConfiguration_type", false, Arrays.asList("type"), Arrays.asList("ASC")));
        final TableInfo _infoContractConfiguration = new TableInfo("ContractConfiguration", _columnsContractConfiguration, _foreignKeysContractConfiguration, _indicesContractConfiguration);
        final TableInfo _existingContractConfiguration = TableInfo.read(db, "ContractConfiguration");
        if (!_infoContractConfiguration.equals(_existingContractConfiguration)) {
          return new RoomOpenHelper.ValidationResult(false, "ContractConfiguration(com.cyvotix.validador.data.model.ContractConfiguration).\n"
                  + " Expected:\n" + _infoContractConfiguration + "\n"
                  + " Found:\n" + _existingContractConfiguration);
        }
        final HashMap<String, TableInfo.Column> _columnsAutoCloseState = new HashMap<String, TableInfo.Column>(7);
        // AutoCloseState's key is mobileTripId. No foreign keys are expected, which matches the
        // missing link to Trip.
        _columnsAutoCloseState.put("mobileTripId", new TableInfo.Column("mobileTripId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoCloseState.put("phase", new TableInfo.Column("phase", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoCloseState.put("countdownRemainingMs", new TableInfo.Column("countdownRemainingMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoCloseState.put("frozen", new TableInfo.Column("frozen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoCloseState.put("parametersSnapshot", new TableInfo.Column("parametersSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoCloseState.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoCloseState.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAutoCloseState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAutoCloseState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAutoCloseState = new TableInfo("AutoCloseState", _columnsAutoCloseState, _foreignKeysAutoCloseState, _indicesAutoCloseState);
        final TableInfo _existingAutoCloseState = TableInfo.read(db, "AutoCloseState");
        if (!_infoAutoCloseState.equals(_existingAutoCloseState)) {
          return new RoomOpenHelper.ValidationResult(false, "AutoCloseState(com.cyvotix.validador.data.model.AutoCloseState).\n"
                  + " Expected:\n" + _infoAutoCloseState + "\n"
                  + " Found:\n" + _existingAutoCloseState);
        }
        final HashMap<String, TableInfo.Column> _columnsAutoCloseEvent = new HashMap<String, TableInfo.Column>(10);
        _columnsAutoCloseEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoCloseEvent.put("eventUid", new TableInfo.Column("eventUid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoCloseEvent.put("mobileTripId", new TableInfo.Column("mobileTripId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoCloseEvent.put("androidId", new TableInfo.Column("androidId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoCloseEvent.put("eventType", new TableInfo.Column("eventType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoCloseEvent.put("eventTimeGmt", new TableInfo.Column("eventTimeGmt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoCloseEvent.put("latLong", new TableInfo.Column("latLong", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoCloseEvent.put("accuracy", new TableInfo.Column("accuracy", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoCloseEvent.put("parameters", new TableInfo.Column("parameters", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoCloseEvent.put("sentAt", new TableInfo.Column("sentAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAutoCloseEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAutoCloseEvent = new HashSet<TableInfo.Index>(2);
        // Both AutoCloseEvent indexes are expected to be non-unique, including the one on
        // mobileTripId.
        _indicesAutoCloseEvent.add(new TableInfo.Index("index_AutoCloseEvent_sentAt", false, Arrays.asList("sentAt"), Arrays.asList("ASC")));
        _indicesAutoCloseEvent.add(new TableInfo.Index("index_AutoCloseEvent_mobileTripId", false, Arrays.asList("mobileTripId"), Arrays.asList("ASC")));
        final TableInfo _infoAutoCloseEvent = new TableInfo("AutoCloseEvent", _columnsAutoCloseEvent, _foreignKeysAutoCloseEvent, _indicesAutoCloseEvent);
        final TableInfo _existingAutoCloseEvent = TableInfo.read(db, "AutoCloseEvent");
        if (!_infoAutoCloseEvent.equals(_existingAutoCloseEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "AutoCloseEvent(com.cyvotix.validador.data.model.AutoCloseEvent).\n"
                  + " Expected:\n" + _infoAutoCloseEvent + "\n"
                  + " Found:\n" + _existingAutoCloseEvent);
        }
        final HashMap<String, TableInfo.Column> _columnsBoardingDenialEvent = new HashMap<String, TableInfo.Column>(14);
        _columnsBoardingDenialEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBoardingDenialEvent.put("eventUid", new TableInfo.Column("eventUid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBoardingDenialEvent.put("androidId", new TableInfo.Column("androidId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBoardingDenialEvent.put("reasonCode", new TableInfo.Column("reasonCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBoardingDenialEvent.put("occurredUtc", new TableInfo.Column("occurredUtc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBoardingDenialEvent.put("passengerRef", new TableInfo.Column("passengerRef", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBoardingDenialEvent.put("tripRef", new TableInfo.Column("tripRef", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBoardingDenialEvent.put("mobileTripId", new TableInfo.Column("mobileTripId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBoardingDenialEvent.put("watermarkPassageiros", new TableInfo.Column("watermarkPassageiros", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBoardingDenialEvent.put("watermarkBlocos", new TableInfo.Column("watermarkBlocos", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBoardingDenialEvent.put("watermarkConfig", new TableInfo.Column("watermarkConfig", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBoardingDenialEvent.put("appVersion", new TableInfo.Column("appVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBoardingDenialEvent.put("lastSyncUtc", new TableInfo.Column("lastSyncUtc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBoardingDenialEvent.put("sentAt", new TableInfo.Column("sentAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBoardingDenialEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBoardingDenialEvent = new HashSet<TableInfo.Index>(2);
        _indicesBoardingDenialEvent.add(new TableInfo.Index("index_BoardingDenialEvent_sentAt", false, Arrays.asList("sentAt"), Arrays.asList("ASC")));
        // The eventUid index is expected to be unique. A live copy of it without UNIQUE would fail
        // the check.
        _indicesBoardingDenialEvent.add(new TableInfo.Index("index_BoardingDenialEvent_eventUid", true, Arrays.asList("eventUid"), Arrays.asList("ASC")));
        final TableInfo _infoBoardingDenialEvent = new TableInfo("BoardingDenialEvent", _columnsBoardingDenialEvent, _foreignKeysBoardingDenialEvent, _indicesBoardingDenialEvent);
        final TableInfo _existingBoardingDenialEvent = TableInfo.read(db, "BoardingDenialEvent");
        if (!_infoBoardingDenialEvent.equals(_existingBoardingDenialEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "BoardingDenialEvent(com.cyvotix.validador.data.model.BoardingDenialEvent).\n"
                  + " Expected:\n" + _infoBoardingDenialEvent + "\n"
                  + " Found:\n" + _existingBoardingDenialEvent);
        }
        final HashMap<String, TableInfo.Column> _columnsJourney = new HashMap<String, TableInfo.Column>(14);
        _columnsJourney.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("driverId", new TableInfo.Column("driverId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("driverIdentifier", new TableInfo.Column("driverIdentifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("driverName", new TableInfo.Column("driverName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("vehicleId", new TableInfo.Column("vehicleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("vehicleIdentifier", new TableInfo.Column("vehicleIdentifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("contractId", new TableInfo.Column("contractId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("contractName", new TableInfo.Column("contractName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("startedAtUtc", new TableInfo.Column("startedAtUtc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("startedAtLocal", new TableInfo.Column("startedAtLocal", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("localStartDate", new TableInfo.Column("localStartDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("endedAtUtc", new TableInfo.Column("endedAtUtc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("endReason", new TableInfo.Column("endReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJourney = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJourney = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJourney = new TableInfo("Journey", _columnsJourney, _foreignKeysJourney, _indicesJourney);
        final TableInfo _existingJourney = TableInfo.read(db, "Journey");
        if (!_infoJourney.equals(_existingJourney)) {
          return new RoomOpenHelper.ValidationResult(false, "Journey(com.cyvotix.validador.data.model.Journey).\n"
                  + " Expected:\n" + _infoJourney + "\n"
                  + " Found:\n" + _existingJourney);
        }
        final HashMap<String, TableInfo.Column> _columnsScheduledTripLocal = new HashMap<String, TableInfo.Column>(9);
        _columnsScheduledTripLocal.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledTripLocal.put("plannedVehicleId", new TableInfo.Column("plannedVehicleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledTripLocal.put("operationalDate", new TableInfo.Column("operationalDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledTripLocal.put("lineId", new TableInfo.Column("lineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledTripLocal.put("lineHourId", new TableInfo.Column("lineHourId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledTripLocal.put("lineTitle", new TableInfo.Column("lineTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledTripLocal.put("scheduledDepartureUtc", new TableInfo.Column("scheduledDepartureUtc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledTripLocal.put("direction", new TableInfo.Column("direction", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledTripLocal.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScheduledTripLocal = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScheduledTripLocal = new HashSet<TableInfo.Index>(1);
        // A multi-column Index lists its columns and orders in the same sequence. Here both are
        // ASC, and the column order must match the CREATE INDEX statement.
        _indicesScheduledTripLocal.add(new TableInfo.Index("index_ScheduledTripLocal_plannedVehicleId_operationalDate", false, Arrays.asList("plannedVehicleId", "operationalDate"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoScheduledTripLocal = new TableInfo("ScheduledTripLocal", _columnsScheduledTripLocal, _foreignKeysScheduledTripLocal, _indicesScheduledTripLocal);
        final TableInfo _existingScheduledTripLocal = TableInfo.read(db, "ScheduledTripLocal");
        if (!_infoScheduledTripLocal.equals(_existingScheduledTripLocal)) {
          return new RoomOpenHelper.ValidationResult(false, "ScheduledTripLocal(com.cyvotix.validador.data.model.ScheduledTripLocal).\n"
                  + " Expected:\n" + _infoScheduledTripLocal + "\n"
                  + " Found:\n" + _existingScheduledTripLocal);
        }
        final HashMap<String, TableInfo.Column> _columnsOfflineBoardingRead = new HashMap<String, TableInfo.Column>(11);
        _columnsOfflineBoardingRead.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineBoardingRead.put("eventUid", new TableInfo.Column("eventUid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineBoardingRead.put("readerMac", new TableInfo.Column("readerMac", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineBoardingRead.put("seq", new TableInfo.Column("seq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineBoardingRead.put("uidHex", new TableInfo.Column("uidHex", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineBoardingRead.put("nfcIdentifier", new TableInfo.Column("nfcIdentifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineBoardingRead.put("capturedEpoch", new TableInfo.Column("capturedEpoch", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineBoardingRead.put("receivedUtc", new TableInfo.Column("receivedUtc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineBoardingRead.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineBoardingRead.put("reconciledTripId", new TableInfo.Column("reconciledTripId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineBoardingRead.put("sentAt", new TableInfo.Column("sentAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineBoardingRead = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineBoardingRead = new HashSet<TableInfo.Index>(4);
        // Expects the composite unique index on readerMac then seq, alongside the unique eventUid
        // index.
        _indicesOfflineBoardingRead.add(new TableInfo.Index("index_OfflineBoardingRead_readerMac_seq", true, Arrays.asList("readerMac", "seq"), Arrays.asList("ASC", "ASC")));
        _indicesOfflineBoardingRead.add(new TableInfo.Index("index_OfflineBoardingRead_eventUid", true, Arrays.asList("eventUid"), Arrays.asList("ASC")));
        _indicesOfflineBoardingRead.add(new TableInfo.Index("index_OfflineBoardingRead_sentAt", false, Arrays.asList("sentAt"), Arrays.asList("ASC")));
        _indicesOfflineBoardingRead.add(new TableInfo.Index("index_OfflineBoardingRead_state", false, Arrays.asList("state"), Arrays.asList("ASC")));
        final TableInfo _infoOfflineBoardingRead = new TableInfo("OfflineBoardingRead", _columnsOfflineBoardingRead, _foreignKeysOfflineBoardingRead, _indicesOfflineBoardingRead);
        final TableInfo _existingOfflineBoardingRead = TableInfo.read(db, "OfflineBoardingRead");
        if (!_infoOfflineBoardingRead.equals(_existingOfflineBoardingRead)) {
          return new RoomOpenHelper.ValidationResult(false, "OfflineBoardingRead(com.cyvotix.validador.data.model.OfflineBoardingRead).\n"
                  + " Expected:\n" + _infoOfflineBoardingRead + "\n"
                  + " Found:\n" + _existingOfflineBoardingRead);
        }
        final HashMap<String, TableInfo.Column> _columnsLineHourStopRules = new HashMap<String, TableInfo.Column>(4);
        // Composite key positions: lineHourId is 1 and variantStopId is 2. Swapping them would
        // describe a different primary key and fail the comparison.
        _columnsLineHourStopRules.put("lineHourId", new TableInfo.Column("lineHourId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLineHourStopRules.put("variantStopId", new TableInfo.Column("variantStopId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLineHourStopRules.put("canBoard", new TableInfo.Column("canBoard", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLineHourStopRules.put("canDisembark", new TableInfo.Column("canDisembark", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLineHourStopRules = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLineHourStopRules = new HashSet<TableInfo.Index>(1);
        _indicesLineHourStopRules.add(new TableInfo.Index("index_LineHourStopRules_variantStopId", false, Arrays.asList("variantStopId"), Arrays.asList("ASC")));
        final TableInfo _infoLineHourStopRules = new TableInfo("LineHourStopRules", _columnsLineHourStopRules, _foreignKeysLineHourStopRules, _indicesLineHourStopRules);
        final TableInfo _existingLineHourStopRules = TableInfo.read(db, "LineHourStopRules");
        if (!_infoLineHourStopRules.equals(_existingLineHourStopRules)) {
          return new RoomOpenHelper.ValidationResult(false, "LineHourStopRules(com.cyvotix.validador.data.model.LineHourStopRule).\n"
                  + " Expected:\n" + _infoLineHourStopRules + "\n"
                  + " Found:\n" + _existingLineHourStopRules);
        }
        // Reached only after all 24 tables matched; a true result lets the open proceed.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "89875c1e24eb1784d18e9db9d22e6f2e", "f08426844f7deecc770788da78f6602a");
    // Builds the configuration for the SQLite helper from the builder's context and database name,
    // with the RoomOpenHelper above as its callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the configured factory. Create, open and migration work happens
    // through the callback when the helper opens the database.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Builds the tracker over all 24 tables, so that writes to any of them can notify observers of
  // that table.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no FTS shadow tables and no views are declared.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // This name list must match the created tables. A table left off this list is not watched by
    // the tracker.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Drivers","Passengers","PassengersWithFaceToken","PassengerCheckins","Trip","Vehicles","Contracts","Lines","LinesHours","SyncInfo","InterestPoints","CompanySettings","ServiceVariants","VariantVersions","VariantStops","LineHourVariantExceptions","ContractConfiguration","AutoCloseState","AutoCloseEvent","BoardingDenialEvent","Journey","ScheduledTripLocal","OfflineBoardingRead","LineHourStopRules");
  }

  // Deletes all rows from every table in one transaction but keeps the schema, then checkpoints
  // the write-ahead log and vacuums the file.
  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    // Opens, or reuses, the writable connection.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Postpones foreign key checks until commit, so the order of the DELETE statements below
      // cannot trip a constraint partway through, for example Contracts being emptied before
      // Lines.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // All 24 tables are emptied. SQLite keeps the AUTOINCREMENT counters in sqlite_sequence,
      // which is not cleared here, so new ids continue above the old ones.
      _db.execSQL("DELETE FROM `Drivers`");
      _db.execSQL("DELETE FROM `Passengers`");
      _db.execSQL("DELETE FROM `PassengersWithFaceToken`");
      _db.execSQL("DELETE FROM `PassengerCheckins`");
      _db.execSQL("DELETE FROM `Trip`");
      _db.execSQL("DELETE FROM `Vehicles`");
      _db.execSQL("DELETE FROM `Contracts`");
      _db.execSQL("DELETE FROM `Lines`");
      _db.execSQL("DELETE FROM `LinesHours`");
      _db.execSQL("DELETE FROM `SyncInfo`");
      _db.execSQL("DELETE FROM `InterestPoints`");
      _db.execSQL("DELETE FROM `CompanySettings`");
      _db.execSQL("DELETE FROM `ServiceVariants`");
      _db.execSQL("DELETE FROM `VariantVersions`");
      _db.execSQL("DELETE FROM `VariantStops`");
      _db.execSQL("DELETE FROM `LineHourVariantExceptions`");
      _db.execSQL("DELETE FROM `ContractConfiguration`");
      _db.execSQL("DELETE FROM `AutoCloseState`");
      _db.execSQL("DELETE FROM `AutoCloseEvent`");
      _db.execSQL("DELETE FROM `BoardingDenialEvent`");
      _db.execSQL("DELETE FROM `Journey`");
      _db.execSQL("DELETE FROM `ScheduledTripLocal`");
      _db.execSQL("DELETE FROM `OfflineBoardingRead`");
      _db.execSQL("DELETE FROM `LineHourStopRules`");
      // Marks the transaction successful only after every DELETE has run. If one throws,
      // endTransaction in the finally block rolls all of them back.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction whether or not the deletes succeeded; the checkpoint and VACUUM below
      // run in both cases.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log back into the main file. The result cursor is
      // closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller still holds an
      // outer transaction on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation reports, so the base class
  // can check that the converters given to the builder cover every DAO.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DriverDao.class, DriverDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PassengerDao.class, PassengerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PassengerWithFaceTokenDao.class, PassengerWithFaceTokenDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PassengerCheckinDao.class, PassengerCheckinDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TripDao.class, TripDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VehicleDao.class, VehicleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ContractDao.class, ContractDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LineDao.class, LineDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LineHourDao.class, LineHourDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SyncInfoDao.class, SyncInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InterestPointDao.class, InterestPointDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CompanySettingDao.class, CompanySettingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ServiceVariantDao.class, ServiceVariantDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VariantVersionDao.class, VariantVersionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VariantStopDao.class, VariantStopDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LineHourVariantExceptionDao.class, LineHourVariantExceptionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ContractConfigurationDao.class, ContractConfigurationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AutoCloseStateDao.class, AutoCloseStateDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AutoCloseEventDao.class, AutoCloseEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BoardingDenialEventDao.class, BoardingDenialEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(JourneyDao.class, JourneyDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ScheduledTripLocalDao.class, ScheduledTripLocalDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OfflineBoardingReadDao.class, OfflineBoardingReadDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LineHourStopRuleDao.class, LineHourStopRuleDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // An empty set: no auto-migration specs are declared.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // An empty list: no automatic migrations are supplied, so any move to schema version 27 relies
  // on migrations or fallback behavior set up elsewhere.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked creation of the DAO. The first check returns an existing instance without
  // locking; only the first callers take the lock.
  @Override
  public DriverDao driverDao() {
    if (_driverDao != null) {
      return _driverDao;
    } else {
      synchronized(this) {
        // Checked again under the lock because another thread may have created the DAO between the
        // first check and entering the block. For example, two threads both see null, the first
        // builds the DAO, and the second then finds it set and returns the same instance.
        if(_driverDao == null) {
          // The DAO receives this database, so all its work runs against the helper and tracker
          // configured above.
          _driverDao = new DriverDao_Impl(this);
        }
        return _driverDao;
      }
    }
  }

  // Same pattern as driverDao. Because every getter locks on this instance, first-time creation of
  // different DAOs is serialized rather than parallel.
  @Override
  public PassengerDao passengerDao() {
    if (_passengerDao != null) {
      return _passengerDao;
    } else {
      synchronized(this) {
        if(_passengerDao == null) {
          _passengerDao = new PassengerDao_Impl(this);
        }
        return _passengerDao;
      }
    }
  }

  @Override
  public PassengerWithFaceTokenDao passengerWithFaceTokenDao() {
    if (_passengerWithFaceTokenDao != null) {
      return _passengerWithFaceTokenDao;
    } else {
      synchronized(this) {
        if(_passengerWithFaceTokenDao == null) {
          _passengerWithFaceTokenDao = new PassengerWithFaceTokenDao_Impl(this);
        }
        return _passengerWithFaceTokenDao;
      }
    }
  }

  // The getter is named passengerCheckinsDao while its field and class use the singular Checkin;
  // callers must use the getter name exactly as it is written.
  @Override
  public PassengerCheckinDao passengerCheckinsDao() {
    if (_passengerCheckinDao != null) {
      return _passengerCheckinDao;
    } else {
      synchronized(this) {
        if(_passengerCheckinDao == null) {
          _passengerCheckinDao = new PassengerCheckinDao_Impl(this);
        }
        return _passengerCheckinDao;
      }
    }
  }

  // The first call creates the Trip DAO; after that, the unlocked read returns the cached
  // instance.
  @Override
  public TripDao tripDao() {
    if (_tripDao != null) {
      return _tripDao;
    } else {
      synchronized(this) {
        if(_tripDao == null) {
          _tripDao = new TripDao_Impl(this);
        }
        return _tripDao;
      }
    }
  }

  @Override
  public VehicleDao vehicleDao() {
    if (_vehicleDao != null) {
      return _vehicleDao;
    } else {
      synchronized(this) {
        if(_vehicleDao == null) {
          _vehicleDao = new VehicleDao_Impl(this);
        }
        return _vehicleDao;
      }
    }
  }

  @Override
  public ContractDao contractDao() {
    if (_contractDao != null) {
      return _contractDao;
    } else {
      synchronized(this) {
        if(_contractDao == null) {
          _contractDao = new ContractDao_Impl(this);
        }
        return _contractDao;
      }
    }
  }

  @Override
  public LineDao lineDao() {
    if (_lineDao != null) {
      return _lineDao;
    } else {
      synchronized(this) {
        if(_lineDao == null) {
          _lineDao = new LineDao_Impl(this);
        }
        return _lineDao;
      }
    }
  }

  @Override
  public LineHourDao lineHourDao() {
    if (_lineHourDao != null) {
      return _lineHourDao;
    } else {
      synchronized(this) {
        if(_lineHourDao == null) {
          _lineHourDao = new LineHourDao_Impl(this);
        }
        return _lineHourDao;
      }
    }
  }

  @Override
  public SyncInfoDao syncInfoDao() {
    if (_syncInfoDao != null) {
      return _syncInfoDao;
    } else {
      synchronized(this) {
        if(_syncInfoDao == null) {
          _syncInfoDao = new SyncInfoDao_Impl(this);
        }
        return _syncInfoDao;
      }
    }
  }

  @Override
  public InterestPointDao interestPointDao() {
    if (_interestPointDao != null) {
      return _interestPointDao;
    } else {
      synchronized(this) {
        if(_interestPointDao == null) {
          _interestPointDao = new InterestPointDao_Impl(this);
        }
        return _interestPointDao;
      }
    }
  }

  @Override
  public CompanySettingDao companySettingDao() {
    if (_companySettingDao != null) {
      return _companySettingDao;
    } else {
      synchronized(this) {
        if(_companySettingDao == null) {
          _companySettingDao = new CompanySettingDao_Impl(this);
        }
        return _companySettingDao;
      }
    }
  }

  // Like the other getters, this one never returns a fresh object after the first call, so any
  // state kept inside the DAO is shared by every caller.
  @Override
  public ServiceVariantDao serviceVariantDao() {
    if (_serviceVariantDao != null) {
      return _serviceVariantDao;
    } else {
      synchronized(this) {
        if(_serviceVariantDao == null) {
          _serviceVariantDao = new ServiceVariantDao_Impl(this);
        }
        return _serviceVariantDao;
      }
    }
  }

  @Override
  public VariantVersionDao variantVersionDao() {
    if (_variantVersionDao != null) {
      return _variantVersionDao;
    } else {
      synchronized(this) {
        if(_variantVersionDao == null) {
          _variantVersionDao = new VariantVersionDao_Impl(this);
        }
        return _variantVersionDao;
      }
    }
  }

  @Override
  public VariantStopDao variantStopDao() {
    if (_variantStopDao != null) {
      return _variantStopDao;
    } else {
      synchronized(this) {
        if(_variantStopDao == null) {
          _variantStopDao = new VariantStopDao_Impl(this);
        }
        return _variantStopDao;
      }
    }
  }

  @Override
  public LineHourVariantExceptionDao lineHourVariantExceptionDao() {
    if (_lineHourVariantExceptionDao != null) {
      return _lineHourVariantExceptionDao;
    } else {
      synchronized(this) {
        if(_lineHourVariantExceptionDao == null) {
          _lineHourVariantExceptionDao = new LineHourVariantExceptionDao_Impl(this);
        }
        return _lineHourVariantExceptionDao;
      }
    }
  }

  @Override
  public ContractConfigurationDao contractConfigurationDao() {
    if (_contractConfigurationDao != null) {
      return _contractConfigurationDao;
    } else {
      synchronized(this) {
        if(_contractConfigurationDao == null) {
          _contractConfigurationDao = new ContractConfigurationDao_Impl(this);
        }
        return _contractConfigurationDao;
      }
    }
  }

  @Override
  public AutoCloseStateDao autoCloseStateDao() {
    if (_autoCloseStateDao != null) {
      return _autoCloseStateDao;
    } else {
      synchronized(this) {
        if(_autoCloseStateDao == null) {
          _autoCloseStateDao = new AutoCloseStateDao_Impl(this);
        }
        return _autoCloseStateDao;
      }
    }
  }

  // Once assigned, the field is never cleared in this class, so this getter returns the same
  // instance for the life of the database object.
  @Override
  public AutoCloseEventDao autoCloseEventDao() {
    if (_autoCloseEventDao != null) {
      return _autoCloseEventDao;
    } else {
      synchronized(this) {
        if(_autoCloseEventDao == null) {
          _autoCloseEventDao = new AutoCloseEventDao_Impl(this);
        }
        return _autoCloseEventDao;
      }
    }
  }

  @Override
  public BoardingDenialEventDao boardingDenialEventDao() {
    if (_boardingDenialEventDao != null) {
      return _boardingDenialEventDao;
    } else {
      synchronized(this) {
        if(_boardingDenialEventDao == null) {
          _boardingDenialEventDao = new BoardingDenialEventDao_Impl(this);
        }
        return _boardingDenialEventDao;
      }
    }
  }

  @Override
  public JourneyDao journeyDao() {
    if (_journeyDao != null) {
      return _journeyDao;
    } else {
      synchronized(this) {
        if(_journeyDao == null) {
          _journeyDao = new JourneyDao_Impl(this);
        }
        return _journeyDao;
      }
    }
  }

  @Override
  public ScheduledTripLocalDao scheduledTripLocalDao() {
    if (_scheduledTripLocalDao != null) {
      return _scheduledTripLocalDao;
    } else {
      synchronized(this) {
        if(_scheduledTripLocalDao == null) {
          _scheduledTripLocalDao = new ScheduledTripLocalDao_Impl(this);
        }
        return _scheduledTripLocalDao;
      }
    }
  }

  @Override
  public OfflineBoardingReadDao offlineBoardingReadDao() {
    if (_offlineBoardingReadDao != null) {
      return _offlineBoardingReadDao;
    } else {
      synchronized(this) {
        if(_offlineBoardingReadDao == null) {
          _offlineBoardingReadDao = new OfflineBoardingReadDao_Impl(this);
        }
        return _offlineBoardingReadDao;
      }
    }
  }

  // The last getter; the 24 getters map one-to-one onto the 24 volatile fields and the 24 entries
  // in the converter map.
  @Override
  public LineHourStopRuleDao lineHourStopRuleDao() {
    if (_lineHourStopRuleDao != null) {
      return _lineHourStopRuleDao;
    } else {
      synchronized(this) {
        if(_lineHourStopRuleDao == null) {
          _lineHourStopRuleDao = new LineHourStopRuleDao_Impl(this);
        }
        return _lineHourStopRuleDao;
      }
    }
  }
}
