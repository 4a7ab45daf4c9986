package com.cyvotix.validador.data.model.sync

import com.google.gson.annotations.SerializedName

/**
 * Resposta do sync. A viagem é aceita quando `errors` está vazio e `id` é positivo;
 * o primeiro erro não-vazio serve de motivo da recusa.
 */
data class TripSyncResponse(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("mobileTripId") val mobileTripId: Int = 0,
    @SerializedName("discarded") val discarded: Boolean = false,
    @SerializedName("errors") val errors: List<String>? = null
) {
    /**
     * A missing id counts as 0, so an empty errors list with id null or 0 is still refused.
     */
    val isAccepted: Boolean get() = (errors.isNullOrEmpty() && (id ?: 0) > 0)
    /**
     * Only the first entry is checked; a blank first error yields null even if later ones have
     * text.
     */
    val refusalReason: String? get() = errors?.firstOrNull()?.takeIf { it.isNotBlank() }
}
