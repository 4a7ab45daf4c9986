package com.cyvotix.validador.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * tableName is the primary key, so each table has at most one lastSync row.
 */
@Entity(tableName = "sync_info")
data class SyncInfo(
    @PrimaryKey val tableName: String,
    val lastSync: String
)
