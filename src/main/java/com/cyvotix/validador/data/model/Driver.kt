/*
 * Room entity for the Drivers table that Gson can also fill from JSON, keyed by integer id.
 */
package com.cyvotix.validador.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * nfcIdentifier is read from the JSON key identificadorNfc and stored in a column of that same
 * name.
 */
@Entity(tableName = "Drivers")
data class Driver(
    @PrimaryKey
    val id: Int,
    val name: String,
    val nickName: String?,
    val taxId: String?,
    val registration: String?,
    val photoUrl: String?,
    val birthDate: String?,
    val gender: String?,
    val isActive: Boolean,
    val isDeleted: Boolean,
    @SerializedName("identificadorNfc")
    @ColumnInfo(name = "identificadorNfc")
    val nfcIdentifier: String?,
    val createDate: String?,
    val updateDate: String?,
    val deleteDate: String?
)
