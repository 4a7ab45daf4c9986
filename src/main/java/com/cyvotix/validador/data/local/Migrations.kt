/*
 * Upgrades the local SQLite schema one version at a time, with one Room Migration object per
 * version pair from 1→2 through 26→27. Room chains the registered objects by their start and end
 * versions, so each step assumes the schema left by all earlier ones; for example, the 12→13
 * Vehicles copy reads paxCapacity, which only 10→11 adds. Most steps are pure DDL: they create
 * tables and indices, or add columns without a default, which leaves existing rows NULL. Where
 * nullability, constraints or a column name change, the table is rebuilt by copying it, because
 * SQLite's ALTER TABLE cannot change existing columns that way. Only 5→6 changes row values in
 * Kotlin, encrypting and hashing cached face tokens through CryptoManager.
 */
package com.cyvotix.validador.data.local

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Definições de Migration usadas quando o DB é aberto.
 *  - 1→2: nova tabela `Users`
 *  - 2→3: coluna `Users.imagePath`
 *  - 3→4: tabela `SyncInfo`
 *  - 4→5: tabela `PassengersWithFaceToken` (cache local de faceTokens).
 *  - 5→6: coluna `faceTokenHash` (blind-index para lookup sem decifrar todo o cache) + backfill
 *    de linhas legadas (faceToken em plaintext → cifra + hash).
 *  - 6→7: remove a tabela `Users`.
 *  - 7→8: `InterestPoints`.
 *  - 8→9: `CompanySettings` (chave/valor).
 *  - 9→10: `TripProgress` ({mobileTripId,interestPointId,passedAt}).
 *  - 10→11: `Vehicles.paxCapacity`.
 */

val MIGRATION_1_2 = object : Migration(1, 2) {
    // Room calls this only when the stored version is 1. IF NOT EXISTS turns the CREATE into a
    // no-op if a Users table is already present, and its existing columns are left as they are.
    override fun migrate(database: SupportSQLiteDatabase) {
        // AUTOINCREMENT makes SQLite record the highest id in sqlite_sequence, so ids freed by
        // deleting a user are never handed out again.
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `Users` (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                `name` TEXT NOT NULL,
                `faceToken` TEXT NOT NULL
            )
            """
        )
    }
}

val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // No default is given, so every existing user row reads imagePath as NULL. Room compares
        // the resulting schema with the entity definitions after migrating, so the column must
        // stay nullable there.
        database.execSQL("ALTER TABLE Users ADD COLUMN imagePath TEXT")
    }
}

val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // last_sync is NOT NULL with no default, so every insert into SyncInfo must supply it. The
        // snake_case names must match the mapped column names exactly, because Room matches
        // columns by name.
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS SyncInfo (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                table_name TEXT NOT NULL,
                last_sync TEXT NOT NULL
            )
        """)
    }
}

// 4→5 — Tabela de cache local dos faceTokens. Coluna `passengerId` referencia `Passengers`, com
// índice único e `ON DELETE CASCADE` — ao remover o passageiro, o token some junto.
val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite enforces this reference, including the cascade, only while foreign_keys is
        // enabled on the connection. With it off, deleting a passenger leaves the cached token row
        // in place.
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS `PassengersWithFaceToken` (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                `passengerId` INTEGER NOT NULL,
                `faceToken` TEXT NOT NULL,
                `device` TEXT NOT NULL,
                FOREIGN KEY(`passengerId`) REFERENCES `Passengers`(`id`) ON DELETE CASCADE
            )
        """)
        // The unique index allows one cache row per passenger. Inserting a second token for the
        // same passengerId raises a constraint error unless the insert uses a conflict strategy
        // such as REPLACE.
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_PassengersWithFaceToken_passengerId` ON `PassengersWithFaceToken` (`passengerId`)")
    }
}

// 5→6 — O `faceToken` passa a ser guardado CIFRADO (ver CryptoManager) + um `faceTokenHash`
// (blind-index) para o lookup sem precisar decifrar a tabela inteira. Linhas legadas (em plaintext)
// são migradas in-place: token cifrado + hash calculado a partir do plaintext.
val MIGRATION_5_6 = object : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite accepts ADD COLUMN ... NOT NULL only with a non-null default. Every existing row
        // first gets that default, and the loop below overwrites it row by row.
        database.execSQL("ALTER TABLE PassengersWithFaceToken ADD COLUMN faceTokenHash TEXT NOT NULL DEFAULT ''")
        // The index is created before the backfill, so each UPDATE below also keeps it current.
        // Without it, a lookup by faceTokenHash would scan the whole cache.
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_PassengersWithFaceToken_faceTokenHash` ON `PassengersWithFaceToken` (`faceTokenHash`)")
        // Backfill: cifra e hasheia cada token não vazio, escrevendo via bind params.
        database.query("SELECT id, faceToken FROM PassengersWithFaceToken").use { cur ->
            val idCol = cur.getColumnIndex("id")
            // getColumnIndex returns -1 for a missing column. Both names appear in the SELECT, so
            // both indices are valid here.
            val tokenCol = cur.getColumnIndex("faceToken")
            // The cursor walks the same table the loop updates. Each UPDATE targets only the row
            // with the current id and never changes the id column itself.
            while (cur.moveToNext()) {
                val id = cur.getInt(idCol)
                // A NULL faceToken comes back as null, which the check below treats the same as an
                // empty string.
                val plain = cur.getString(tokenCol)
                // Null or empty tokens are skipped, so those rows keep their faceToken unchanged
                // and the column default in faceTokenHash.
                if (!plain.isNullOrEmpty()) {
                    // Values are passed as bind arguments, so ciphertext characters need no SQL
                    // escaping. encrypt and blindIndex both receive the same original plaintext,
                    // so the stored hash is the one blindIndex yields for that token. If either
                    // call throws, the exception propagates out of migrate and the upgrade stops.
                    database.execSQL(
                        "UPDATE PassengersWithFaceToken SET faceToken = ?, faceTokenHash = ? WHERE id = ?",
                        arrayOf<Any>(CryptoManager.encrypt(plain), CryptoManager.blindIndex(plain), id)
                    )
                }
            }
        }
    }
}

// 6→7 — Remove a tabela `Users`, sem backfill.
val MIGRATION_6_7 = object : Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Dropping a table also drops its indices and all of its rows. IF EXISTS keeps the step
        // from failing when Users is already absent.
        database.execSQL("DROP TABLE IF EXISTS `Users`")
    }
}

// 7→8 — InterestPoints. Tabela de pontos de interesse (incl. auxiliares), indexada por linha.
val MIGRATION_7_8 = object : Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // `order` is back-quoted because ORDER is an SQL keyword. Because it is REAL, a point can
        // be placed between two neighbours, e.g. 1.5 between 1 and 2, without renumbering them.
        // latitud and longitud are nullable TEXT, so a point can be stored without coordinates.
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS `InterestPoints` (
                `id` INTEGER NOT NULL PRIMARY KEY,
                `lineId` INTEGER NOT NULL,
                `title` TEXT,
                `description` TEXT,
                `photoUrl` TEXT,
                `order` REAL NOT NULL,
                `latitud` TEXT,
                `longitud` TEXT,
                `isAuxiliar` INTEGER NOT NULL,
                `radius` INTEGER NOT NULL
            )
            """)
        // This is a non-unique index on lineId, so a query for all points of one line avoids a
        // full scan while many points still share the same lineId.
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_InterestPoints_lineId` ON `InterestPoints` (`lineId`)")
    }
}

// 8→9 — CompanySettings. Armazena settings da empresa em formato chave-valor.
val MIGRATION_8_9 = object : Migration(8, 9) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // key is a TEXT primary key, so each setting name occurs once and rewriting an existing
        // key conflicts unless the insert replaces it. value and updatedAt are NOT NULL, so every
        // write must carry both.
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS `CompanySettings` (
                `key` TEXT NOT NULL PRIMARY KEY,
                `value` TEXT NOT NULL,
                `updatedAt` TEXT NOT NULL
            )
            """)
    }
}

// 9→10 — TripProgress. Progresso por ponto-de-interesse percorrido, com chave composta
// (mobileTripId, interestPointId).
val MIGRATION_9_10 = object : Migration(9, 10) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The composite key holds one row per pair. For example, trip 3 passing point 7 yields the
        // single row (3, 7), and inserting (3, 7) again conflicts. passedAt is mandatory in every
        // row.
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS `TripProgress` (
                `mobileTripId` INTEGER NOT NULL,
                `interestPointId` INTEGER NOT NULL,
                `passedAt` TEXT NOT NULL,
                PRIMARY KEY(`mobileTripId`, `interestPointId`)
            )
            """)
    }
}

// 10→11 — Capacidade do veículo no banco local. A coluna fica NULLABLE.
val MIGRATION_10_11 = object : Migration(10, 11) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // With no default, every existing vehicle reads paxCapacity as NULL until a later write
        // sets it. The 12→13 rebuild copies this column, so this step has to run before it.
        database.execSQL("ALTER TABLE Vehicles ADD COLUMN paxCapacity INTEGER")
    }
}

// 11→12 — Remove a tabela `TripProgress` e cria índices nas colunas de FK
// (`Trip.vehicleId/driverId/lineId/lineHourId`, `PassengerCheckins.mobileTripId/passengerId`,
// `Lines.contractId`, `LinesHours.lineId`).
val MIGRATION_11_12 = object : Migration(11, 12) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Every statement in this step uses IF EXISTS or IF NOT EXISTS, so each one is a no-op
        // when its object is already in the intended state.
        database.execSQL("DROP TABLE IF EXISTS `TripProgress`")
        // These indices are non-unique, so duplicate foreign-key values remain allowed; they only
        // speed lookups and joins on these columns. Room validates indices by name, so each name
        // must match what the entities declare.
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_Trip_vehicleId` ON `Trip` (`vehicleId`)")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_Trip_driverId` ON `Trip` (`driverId`)")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_Trip_lineId` ON `Trip` (`lineId`)")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_Trip_lineHourId` ON `Trip` (`lineHourId`)")
        // These two cover lookups of checkins by trip and by passenger separately. A query
        // filtering on both columns can still use only one of them for the seek.
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_PassengerCheckins_mobileTripId` ON `PassengerCheckins` (`mobileTripId`)")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_PassengerCheckins_passengerId` ON `PassengerCheckins` (`passengerId`)")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_Lines_contractId` ON `Lines` (`contractId`)")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_LinesHours_lineId` ON `LinesHours` (`lineId`)")
    }
}

// 12→13 — Rebuild por cópia de tabela de Drivers/Passengers/Contracts/Vehicles. Ordem de cada
// bloco: CREATE (schema novo) → INSERT…SELECT (coluna a coluna, preserva dado) → DROP → RENAME.
val MIGRATION_12_13 = object : Migration(12, 13) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Each of the four blocks runs CREATE, copy, DROP and RENAME in that order. Dropping
        // before the copy would lose the rows, and renaming before the drop fails because the
        // target name is still taken.
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS `Drivers_new` (
                `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `nickName` TEXT, `taxId` TEXT,
                `registration` TEXT, `photoUrl` TEXT, `birthDate` TEXT, `gender` TEXT,
                `isActive` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `identificadorNfc` TEXT,
                `createDate` TEXT, `updateDate` TEXT, `deleteDate` TEXT, PRIMARY KEY(`id`)
            )
            """)
        // Columns are listed on both sides, so the copy pairs them by these lists rather than by
        // the old table's physical order. Every listed column must exist in the old Drivers, and
        // any old row with NULL in name, isActive or isDeleted would fail this insert.
        database.execSQL("""
            INSERT INTO `Drivers_new` (`id`,`name`,`nickName`,`taxId`,`registration`,`photoUrl`,`birthDate`,`gender`,`isActive`,`isDeleted`,`identificadorNfc`,`createDate`,`updateDate`,`deleteDate`)
            SELECT `id`,`name`,`nickName`,`taxId`,`registration`,`photoUrl`,`birthDate`,`gender`,`isActive`,`isDeleted`,`identificadorNfc`,`createDate`,`updateDate`,`deleteDate` FROM `Drivers`
            """)
        database.execSQL("DROP TABLE `Drivers`")
        // After the rename, the rebuilt table holds every copied row under the original name, with
        // ids unchanged because id is copied explicitly.
        database.execSQL("ALTER TABLE `Drivers_new` RENAME TO `Drivers`")
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS `Passengers_new` (
                `id` INTEGER NOT NULL, `fullName` TEXT NOT NULL, `nickName` TEXT, `extraInfos` TEXT,
                `registration` TEXT, `nfcIdentifier` TEXT, `contractId` INTEGER, `photoUrl` TEXT,
                `status` INTEGER, `comments` TEXT, `createDate` TEXT, `updateDate` TEXT,
                `deleteDate` TEXT, `enableFacial` INTEGER NOT NULL, PRIMARY KEY(`id`)
            )
            """)
        // enableFacial and fullName must be non-null in every copied row. contractId, status and
        // the other columns accept NULL as is.
        database.execSQL("""
            INSERT INTO `Passengers_new` (`id`,`fullName`,`nickName`,`extraInfos`,`registration`,`nfcIdentifier`,`contractId`,`photoUrl`,`status`,`comments`,`createDate`,`updateDate`,`deleteDate`,`enableFacial`)
            SELECT `id`,`fullName`,`nickName`,`extraInfos`,`registration`,`nfcIdentifier`,`contractId`,`photoUrl`,`status`,`comments`,`createDate`,`updateDate`,`deleteDate`,`enableFacial` FROM `Passengers`
            """)
        database.execSQL("DROP TABLE `Passengers`")
        database.execSQL("ALTER TABLE `Passengers_new` RENAME TO `Passengers`")
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS `Contracts_new` (
                `id` INTEGER NOT NULL, `title` TEXT NOT NULL, `phone` TEXT, `startDate` TEXT,
                `companyId` INTEGER, `createDate` TEXT, `updateDate` TEXT, `deleteDate` TEXT,
                PRIMARY KEY(`id`)
            )
            """)
        // The same explicit column pairing applies here. A Contracts row keeps its id, so values
        // in other tables that point at it still match after the swap.
        database.execSQL("""
            INSERT INTO `Contracts_new` (`id`,`title`,`phone`,`startDate`,`companyId`,`createDate`,`updateDate`,`deleteDate`)
            SELECT `id`,`title`,`phone`,`startDate`,`companyId`,`createDate`,`updateDate`,`deleteDate` FROM `Contracts`
            """)
        database.execSQL("DROP TABLE `Contracts`")
        database.execSQL("ALTER TABLE `Contracts_new` RENAME TO `Contracts`")
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS `Vehicles_new` (
                `id` INTEGER NOT NULL, `plate` TEXT NOT NULL, `identifier` TEXT,
                `manufactureYear` INTEGER, `paxCapacity` INTEGER, `createDate` TEXT,
                `updateDate` TEXT, `deleteDate` TEXT, PRIMARY KEY(`id`)
            )
            """)
        // paxCapacity exists in Vehicles only since 10→11, so this SELECT depends on that step.
        // Vehicles whose capacity was never set are copied across as NULL.
        database.execSQL("""
            INSERT INTO `Vehicles_new` (`id`,`plate`,`identifier`,`manufactureYear`,`paxCapacity`,`createDate`,`updateDate`,`deleteDate`)
            SELECT `id`,`plate`,`identifier`,`manufactureYear`,`paxCapacity`,`createDate`,`updateDate`,`deleteDate` FROM `Vehicles`
            """)
        database.execSQL("DROP TABLE `Vehicles`")
        database.execSQL("ALTER TABLE `Vehicles_new` RENAME TO `Vehicles`")
    }
}

// 13→14 — Origem da localização que abriu a viagem. Viagens legadas ficam NULL.
val MIGRATION_13_14 = object : Migration(13, 14) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // ADD COLUMN appends the column after Trip's existing ones. Room matches columns by name,
        // so its position does not matter.
        database.execSQL("ALTER TABLE Trip ADD COLUMN startLocationSource TEXT")
    }
}

// 14→15 — Traçado por variante: DDL puro, sem backfill.
//  - ServiceVariants: variante de uma linha.
//  - VariantVersions: versões de uma variante; effectiveEnd NULL = corrente.
//  - VariantStops: paradas ordenadas (ponto-de-interesse + override de raio + canBoard/canAlight).
//  - LineHourVariantExceptions: exceção por data para um horário de linha.
val MIGRATION_14_15 = object : Migration(14, 15) {
    // The four tables are linked only through integer columns, with no FOREIGN KEY clauses, so
    // SQLite does not check that a referenced row exists. Each one gets an index on its parent
    // link: lineId, serviceVariantId, variantVersionId and lineHourId.
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS `ServiceVariants` (
                `id` INTEGER NOT NULL PRIMARY KEY,
                `lineId` INTEGER NOT NULL,
                `name` TEXT NOT NULL,
                `isActive` INTEGER NOT NULL
            )
            """)
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_ServiceVariants_lineId` ON `ServiceVariants` (`lineId`)")
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS `VariantVersions` (
                `id` INTEGER NOT NULL PRIMARY KEY,
                `serviceVariantId` INTEGER NOT NULL,
                `effectiveStart` TEXT NOT NULL,
                `effectiveEnd` TEXT
            )
            """)
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_VariantVersions_serviceVariantId` ON `VariantVersions` (`serviceVariantId`)")
        // countsForProgress is created here as NOT NULL, and 22→23 later removes it by rebuilding
        // the table. radiusOverride is the only nullable column.
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS `VariantStops` (
                `id` INTEGER NOT NULL PRIMARY KEY,
                `variantVersionId` INTEGER NOT NULL,
                `order` REAL NOT NULL,
                `interestPointId` INTEGER NOT NULL,
                `radiusOverride` INTEGER,
                `canBoard` INTEGER NOT NULL,
                `canAlight` INTEGER NOT NULL,
                `countsForProgress` INTEGER NOT NULL
            )
            """)
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_VariantStops_variantVersionId` ON `VariantStops` (`variantVersionId`)")
        // serviceVariantId is NOT NULL at this version, so every exception row must name a variant
        // until 15→16 relaxes it.
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS `LineHourVariantExceptions` (
                `id` INTEGER NOT NULL PRIMARY KEY,
                `lineHourId` INTEGER NOT NULL,
                `date` TEXT NOT NULL,
                `serviceVariantId` INTEGER NOT NULL
            )
            """)
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_LineHourVariantExceptions_lineHourId` ON `LineHourVariantExceptions` (`lineHourId`)")
        // Colunas adicionais nas tabelas existentes — NULLABLE, sem backfill.
        database.execSQL("ALTER TABLE LinesHours ADD COLUMN serviceVariantId INTEGER")
        // Neither of these two new columns gets an index in this step.
        database.execSQL("ALTER TABLE Trip ADD COLUMN serviceVariantId INTEGER")
    }
}

// 15→16 — Recria LineHourVariantExceptions por cópia de tabela: serviceVariantId vira NULLABLE e
// ganha a coluna `type` (as linhas copiadas recebem 0).
val MIGRATION_15_16 = object : Migration(15, 16) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The new table takes a temporary name because the old one still holds the rows to be
        // copied.
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS `LineHourVariantExceptions_new` (
                `id` INTEGER NOT NULL PRIMARY KEY,
                `lineHourId` INTEGER NOT NULL,
                `date` TEXT NOT NULL,
                `serviceVariantId` INTEGER,
                `type` INTEGER NOT NULL DEFAULT 0
            )
            """)
        // The literal 0 sets type on every copied row, and the column's DEFAULT 0 covers later
        // inserts that omit it. For example, an old row (id 5, lineHourId 12, date,
        // serviceVariantId 3) becomes (5, 12, date, 3, 0).
        database.execSQL("""
            INSERT INTO `LineHourVariantExceptions_new` (`id`,`lineHourId`,`date`,`serviceVariantId`,`type`)
            SELECT `id`,`lineHourId`,`date`,`serviceVariantId`, 0 FROM `LineHourVariantExceptions`
            """)
        database.execSQL("DROP TABLE `LineHourVariantExceptions`")
        database.execSQL("ALTER TABLE `LineHourVariantExceptions_new` RENAME TO `LineHourVariantExceptions`")
        // DROP removed the old lineHourId index together with its table. Creating it again after
        // the rename binds it to the final table name, and it no longer clashes with the dropped
        // one.
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_LineHourVariantExceptions_lineHourId` ON `LineHourVariantExceptions` (`lineHourId`)")
    }
}

// 16→17 — Tabela nova `ContractConfiguration` (configurações por contrato), sem backfill.
val MIGRATION_16_17 = object : Migration(16, 17) {
    // id is a TEXT primary key, so rows are identified by a string the writer supplies rather than
    // a generated number. area is the only nullable column.
    override fun migrate(database: SupportSQLiteDatabase) {
        // Índices em contractId e type.
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS `ContractConfiguration` (
                `id` TEXT NOT NULL PRIMARY KEY,
                `contractId` INTEGER NOT NULL,
                `type` TEXT NOT NULL,
                `value` TEXT NOT NULL,
                `area` TEXT,
                `updatedAt` TEXT NOT NULL
            )
            """)
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_ContractConfiguration_contractId` ON `ContractConfiguration` (`contractId`)")
        // These are two separate single-column indices. A query filtering on both contractId and
        // type generally seeks through one of them and checks the other column row by row.
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_ContractConfiguration_type` ON `ContractConfiguration` (`type`)")
    }
}

// 17→18 — Auto-close.
//  - `Trip.closedBy` (NULLABLE): quem fechou a viagem.
//  - `AutoCloseState`: estado do auto-close por viagem.
//  - `AutoCloseEvent`: log de eventos do auto-close, indexado por sentAt e mobileTripId.
val MIGRATION_17_18 = object : Migration(17, 18) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE Trip ADD COLUMN closedBy TEXT")
        // mobileTripId is the primary key, so each trip has at most one auto-close state row.
        // countdownRemainingMs and parametersSnapshot may be NULL.
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS `AutoCloseState` (
                `mobileTripId` INTEGER NOT NULL PRIMARY KEY,
                `phase` TEXT NOT NULL,
                `countdownRemainingMs` INTEGER,
                `frozen` INTEGER NOT NULL,
                `parametersSnapshot` TEXT,
                `createdAt` TEXT NOT NULL,
                `updatedAt` TEXT NOT NULL
            )
            """)
        // AUTOINCREMENT ids grow in insert order and are never reused. eventUid is NOT NULL but
        // has no unique index, so SQLite accepts two rows with the same value.
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS `AutoCloseEvent` (
                `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                `eventUid` TEXT NOT NULL,
                `mobileTripId` INTEGER NOT NULL,
                `androidId` TEXT,
                `eventType` TEXT NOT NULL,
                `eventTimeGmt` TEXT NOT NULL,
                `latLong` TEXT,
                `accuracy` REAL,
                `parameters` TEXT,
                `sentAt` TEXT
            )
            """)
        // sentAt is nullable. An index on it also serves WHERE sentAt IS NULL lookups as well as
        // lookups by a concrete time.
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_AutoCloseEvent_sentAt` ON `AutoCloseEvent` (`sentAt`)")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_AutoCloseEvent_mobileTripId` ON `AutoCloseEvent` (`mobileTripId`)")
    }
}

// 18→19 — `BoardingDenialEvent`: uma linha por embarque negado.
//  - eventUid: UNIQUE → dedupe estrutural.
//  - Tabela nova, vazia — CREATE simples.
val MIGRATION_18_19 = object : Migration(18, 19) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS `BoardingDenialEvent` (
                `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                `eventUid` TEXT NOT NULL,
                `androidId` TEXT,
                `reasonCode` TEXT NOT NULL,
                `occurredUtc` TEXT NOT NULL,
                `passengerRef` TEXT,
                `tripRef` INTEGER,
                `watermarkPassageiros` TEXT,
                `watermarkBlocos` TEXT,
                `watermarkConfig` TEXT,
                `appVersion` TEXT,
                `lastSyncUtc` TEXT,
                `sentAt` TEXT
            )
            """)
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_BoardingDenialEvent_sentAt` ON `BoardingDenialEvent` (`sentAt`)")
        // Inserting a row whose eventUid is already present fails, or is skipped or replaced if
        // the insert uses an IGNORE or REPLACE conflict strategy.
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_BoardingDenialEvent_eventUid` ON `BoardingDenialEvent` (`eventUid`)")
    }
}

// 19→20 — `Journey`: jornada de motorista + veículo + contrato, com status materializado.
val MIGRATION_19_20 = object : Migration(19, 20) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Driver, vehicle and contract ids plus the start fields and status are mandatory. The
        // identifier and name columns, endedAtUtc and endReason may be NULL until written.
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS `Journey` (
                `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                `driverId` INTEGER NOT NULL,
                `driverIdentifier` TEXT,
                `driverName` TEXT,
                `vehicleId` INTEGER NOT NULL,
                `vehicleIdentifier` TEXT,
                `contractId` INTEGER NOT NULL,
                `contractName` TEXT,
                `startedAtUtc` TEXT NOT NULL,
                `startedAtLocal` TEXT NOT NULL,
                `localStartDate` TEXT NOT NULL,
                `endedAtUtc` TEXT,
                `endReason` TEXT,
                `status` TEXT NOT NULL
            )
            """)
        // ScheduledTripLocal — cache local das viagens programadas. Lookup principal:
        // (plannedVehicleId, operationalDate) — índice composto.
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS `ScheduledTripLocal` (
                `id` INTEGER NOT NULL PRIMARY KEY,
                `plannedVehicleId` INTEGER NOT NULL,
                `operationalDate` TEXT NOT NULL,
                `lineId` INTEGER NOT NULL,
                `lineHourId` INTEGER,
                `lineTitle` TEXT,
                `scheduledDepartureUtc` TEXT NOT NULL,
                `direction` INTEGER,
                `state` INTEGER NOT NULL
            )
            """)
        // Column order in this index matters. It serves filters on plannedVehicleId alone or on
        // plannedVehicleId with operationalDate, but not on operationalDate alone. For example,
        // WHERE plannedVehicleId = 4 AND operationalDate = ? seeks on both columns.
        database.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_ScheduledTripLocal_plannedVehicleId_operationalDate` " +
                "ON `ScheduledTripLocal` (`plannedVehicleId`, `operationalDate`)",
        )
    }
}

// 20→21 — `OfflineBoardingRead`: buffer das leituras de crachá feitas offline.
//  • `eventUid` UNIQUE: a mesma leitura nunca duplica.
//  • (`readerMac`,`seq`) UNIQUE.
//  • índices em `sentAt` e `state`.
// Mutação aditiva (CREATE nasce vazio).
val MIGRATION_20_21 = object : Migration(20, 21) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // capturedEpoch is an INTEGER while receivedUtc is TEXT, so the two times are stored in
        // different forms. reconciledTripId and sentAt start out nullable.
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS `OfflineBoardingRead` (
                `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                `eventUid` TEXT NOT NULL,
                `readerMac` TEXT NOT NULL,
                `seq` INTEGER NOT NULL,
                `uidHex` TEXT NOT NULL,
                `nfcIdentifier` TEXT,
                `capturedEpoch` INTEGER NOT NULL,
                `receivedUtc` TEXT NOT NULL,
                `state` TEXT NOT NULL,
                `reconciledTripId` INTEGER,
                `sentAt` TEXT
            )
            """)
        // A row must pass both unique indices. For example, a second read from reader A with seq
        // 12 is refused even if its eventUid differs, and a repeated eventUid is refused even with
        // a new (readerMac, seq).
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_OfflineBoardingRead_readerMac_seq` ON `OfflineBoardingRead` (`readerMac`, `seq`)")
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_OfflineBoardingRead_eventUid` ON `OfflineBoardingRead` (`eventUid`)")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_OfflineBoardingRead_sentAt` ON `OfflineBoardingRead` (`sentAt`)")
        // This index speeds filtering by state; it orders rows by the stored string value.
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_OfflineBoardingRead_state` ON `OfflineBoardingRead` (`state`)")
    }
}

// 21→22 — Offset de relógio por checkin: clockOffsetMs/clockOffsetAgeSeconds/clockOffsetSource,
// todos NULLABLE, sem índice.
val MIGRATION_21_22 = object : Migration(21, 22) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite's ADD COLUMN adds one column per statement, hence three ALTERs. None has a
        // default, so existing checkins read NULL in all three.
        database.execSQL("ALTER TABLE `PassengerCheckins` ADD COLUMN `clockOffsetMs` INTEGER")
        database.execSQL("ALTER TABLE `PassengerCheckins` ADD COLUMN `clockOffsetAgeSeconds` INTEGER")
        database.execSQL("ALTER TABLE `PassengerCheckins` ADD COLUMN `clockOffsetSource` TEXT")
    }
}

// 22→23 — Recria VariantStops por cópia de tabela, sem a coluna `countsForProgress`.
val MIGRATION_22_23 = object : Migration(22, 23) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The column is dropped by copying into a table that lacks it, rather than with ALTER
        // TABLE DROP COLUMN, which older SQLite versions do not support.
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS `VariantStops_new` (
                `id` INTEGER NOT NULL,
                `variantVersionId` INTEGER NOT NULL,
                `order` REAL NOT NULL,
                `interestPointId` INTEGER NOT NULL,
                `radiusOverride` INTEGER,
                `canBoard` INTEGER NOT NULL,
                `canAlight` INTEGER NOT NULL,
                PRIMARY KEY(`id`)
            )
            """)
        // The SELECT simply omits countsForProgress, so its values go away with the old table.
        database.execSQL("""
            INSERT INTO `VariantStops_new` (`id`,`variantVersionId`,`order`,`interestPointId`,`radiusOverride`,`canBoard`,`canAlight`)
            SELECT `id`,`variantVersionId`,`order`,`interestPointId`,`radiusOverride`,`canBoard`,`canAlight` FROM `VariantStops`
            """)
        database.execSQL("DROP TABLE `VariantStops`")
        database.execSQL("ALTER TABLE `VariantStops_new` RENAME TO `VariantStops`")
        // The DROP above removed the old variantVersionId index, so it is recreated here on the
        // renamed table.
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_VariantStops_variantVersionId` ON `VariantStops` (`variantVersionId`)")
    }
}

// 23→24 — Renomeia VariantStops.canAlight → canDisembark por cópia de tabela.
val MIGRATION_23_24 = object : Migration(23, 24) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The temporary name VariantStops_new is reused from 22→23; it is free again because that
        // step renamed its table away.
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS `VariantStops_new` (
                `id` INTEGER NOT NULL,
                `variantVersionId` INTEGER NOT NULL,
                `order` REAL NOT NULL,
                `interestPointId` INTEGER NOT NULL,
                `radiusOverride` INTEGER,
                `canBoard` INTEGER NOT NULL,
                `canDisembark` INTEGER NOT NULL,
                PRIMARY KEY(`id`)
            )
            """)
        // Columns pair by position between the two lists, so the old canAlight value lands in
        // canDisembark. For example, a stop with canAlight = 1 comes out with canDisembark = 1.
        database.execSQL("""
            INSERT INTO `VariantStops_new` (`id`,`variantVersionId`,`order`,`interestPointId`,`radiusOverride`,`canBoard`,`canDisembark`)
            SELECT `id`,`variantVersionId`,`order`,`interestPointId`,`radiusOverride`,`canBoard`,`canAlight` FROM `VariantStops`
            """)
        database.execSQL("DROP TABLE `VariantStops`")
        database.execSQL("ALTER TABLE `VariantStops_new` RENAME TO `VariantStops`")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_VariantStops_variantVersionId` ON `VariantStops` (`variantVersionId`)")
    }
}

// 24→25 — `LineHourStopRules`: regras de embarque/desembarque por (horário, parada).
//  - CHAVE `(lineHourId, variantStopId)`.
//  - INDEX em `variantStopId` para consultas por parada.
//  - canBoard/canDisembark NULLABLE.
val MIGRATION_24_25 = object : Migration(24, 25) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The composite primary key already indexes lineHourId as its leading column, so only
        // variantStopId needs its own index. Each (lineHourId, variantStopId) pair, e.g. (8, 20),
        // can hold one rule row.
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS `LineHourStopRules` (
                `lineHourId` INTEGER NOT NULL,
                `variantStopId` INTEGER NOT NULL,
                `canBoard` INTEGER,
                `canDisembark` INTEGER,
                PRIMARY KEY(`lineHourId`, `variantStopId`)
            )
            """)
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_LineHourStopRules_variantStopId` ON `LineHourStopRules` (`variantStopId`)")
    }
}

// 25→26 — Motivo de recusa do sync da viagem.
val MIGRATION_25_26 = object : Migration(25, 26) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Coluna NULLABLE.
        database.execSQL("ALTER TABLE `Trip` ADD COLUMN `syncRefusalReason` TEXT")
    }
}

// 26→27 — `mobileTripId` NULLABLE liga o embarque negado à viagem quando houver. Aditivo: coluna
// nasce NULL.
val MIGRATION_26_27 = object : Migration(26, 27) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // This column sits alongside the tripRef column created in 18→19; neither replaces the
        // other.
        database.execSQL("ALTER TABLE `BoardingDenialEvent` ADD COLUMN `mobileTripId` INTEGER")
    }
}
