package com.cyvotix.validador.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson maps nfcIdentifier to the JSON key "identificadorNfc"; other fields keep their property
 * names.
 */
data class Driver(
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
    val nfcIdentifier: String?,
    val createDate: String?,
    val updateDate: String?,
    val deleteDate: String?
)
