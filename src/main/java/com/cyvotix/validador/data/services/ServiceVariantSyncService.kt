/*
 * Fetches the service-variant sync data for one line id from the remote API through the shared
 * RetrofitClient instance and returns the outcome as a Result rather than throwing.
 */
package com.cyvotix.validador.data.services

import android.content.Context
import com.cyvotix.validador.data.model.sync.ServiceVariantSyncResponse
import com.cyvotix.validador.data.remote.RetrofitClient
import com.cyvotix.validador.data.remote.ServiceVariantApiService

class ServiceVariantSyncService(private val context: Context) {

    suspend fun fetchForLine(lineId: Long): Result<ServiceVariantSyncResponse> {
        return try {
            val retrofit = RetrofitClient.getInstance(context)
            val api = retrofit.create(ServiceVariantApiService::class.java)
            val response = api.getSyncByLineId(lineId)
            if (response.isSuccessful) {
                // A successful reply with no body becomes a default ServiceVariantSyncResponse(),
                // so callers never see a null payload.
                Result.success(response.body() ?: ServiceVariantSyncResponse())
            } else if (response.code() == 404) {
                // A 404 counts as success with an empty default response, so an unknown line is
                // not reported as an error.
                Result.success(ServiceVariantSyncResponse())
            } else {
                Result.failure(Exception("HTTP error: ${response.code()}"))
            }
        } catch (e: Exception) {
            // Exceptions thrown while building the client or making the call are returned as a
            // failure instead of propagating.
            Result.failure(e)
        }
    }
}
