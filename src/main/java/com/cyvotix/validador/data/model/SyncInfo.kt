/*
 * Stores the last sync value, as text, for each named table.
 */
package com.cyvotix.validador.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The table name is the primary key, so there is one row per table.
 */
@Entity(tableName = "SyncInfo")
data class SyncInfo(
    @PrimaryKey
    @ColumnInfo(name = "table_name")
    val tableName: String,
    @ColumnInfo(name = "last_sync")
    val lastSync: String
)
