package com.cyvotix.validador.data.services

import android.content.Context
import com.cyvotix.validador.data.model.sync.LineHourVariantExceptionSyncItem
import com.cyvotix.validador.data.remote.LineHourVariantExceptionApiService
import com.cyvotix.validador.data.remote.RetrofitClient

/**
 * Fetches line-hour variant exceptions from the API for a single line.
 */
class LineHourVariantExceptionSyncService(private val context: Context) {

    /**
     * Fetches the exceptions for a given line.
     * @param lineId id of the line
     * @return Result with list of exception sync items, or failure
     */
    suspend fun fetchForLine(lineId: Long): Result<List<LineHourVariantExceptionSyncItem>> {
        // Thrown exceptions become a failed Result.
        return try {
            val api = RetrofitClient.getInstance(context)
                .create(LineHourVariantExceptionApiService::class.java)
            val response = api.getByLineId(lineId)
            when {
                // A 2xx response without a body also yields an empty list.
                response.isSuccessful -> Result.success(response.body() ?: emptyList())
                // Unlike other statuses, a 404 is treated as success. A line with no exception
                // records yields an empty list, not a sync failure.
                response.code() == 404 -> Result.success(emptyList()) // No exceptions for this line
                else -> Result.failure(Exception("HTTP error: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
