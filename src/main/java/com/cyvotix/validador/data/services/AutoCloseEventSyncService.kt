package com.cyvotix.validador.data.services

import android.content.Context
import com.cyvotix.validador.data.model.sync.AutoCloseEventSyncItem
import com.cyvotix.validador.data.model.sync.AutoCloseEventSyncResult
import com.cyvotix.validador.data.remote.AutoCloseEventApiService
import com.cyvotix.validador.data.remote.RetrofitClient

/**
 * Sincroniza eventos de auto-fechamento com a API backend.
 */
class AutoCloseEventSyncService(private val context: Context) {

    /**
     * Sincroniza uma lista de eventos de auto-fechamento com a API.
     *
     * @param events Lista de eventos convertidos para AutoCloseEventSyncItem
     * @return Result<List<AutoCloseEventSyncResult>> com resultado ou erro
     */
    suspend fun syncAutoCloseEvents(events: List<AutoCloseEventSyncItem>): Result<List<AutoCloseEventSyncResult>> {
        return try {
            val service = RetrofitClient.getInstance(context)
                .create(AutoCloseEventApiService::class.java)

            val response = service.syncAutoCloseEvents(events)

            if (response.isSuccessful) {
                // A successful response with no body counts as success with an empty list, not as
                // a failure.
                Result.success(response.body() ?: emptyList())
            } else {
                // A non-2xx status becomes a failure carrying only the HTTP code. The error body
                // is not read.
                Result.failure(Exception("HTTP error: ${response.code()}"))
            }
        } catch (e: Exception) {
            // Any exception, including network errors, is returned as a failure instead of thrown.
            Result.failure(e)
        }
    }
}
