package com.cyvotix.validador.data.services

import android.content.Context
import com.cyvotix.validador.data.model.LineHour
import com.cyvotix.validador.data.model.sync.SyncResponse
import com.cyvotix.validador.data.remote.LineHourApiService
import com.cyvotix.validador.data.remote.RetrofitClient

class LineHourService(private val context: Context) {

    /**
     * Tenta sincronizar horários a partir de uma data específica.
     * @param date Data inicial para buscar registros
     * @param useCompanyToken Se true, usa o token da empresa
     * @return Result com a resposta que contém a lista de LineHour ou falha
     */
    suspend fun syncLineHour(date: String, useCompanyToken: Boolean = false): Result<SyncResponse<LineHour>> {
        // Network and parsing exceptions are returned as a failure instead of being thrown.
        // Non-2xx codes fail with only the status code.
        return try {
            // The company token selects a separate client. Otherwise the default instance is used.
            val apiService = if (useCompanyToken) {
                RetrofitClient.getCompanyInstance(context)
                    .create(LineHourApiService::class.java)
            } else {
                RetrofitClient.getInstance(context)
                    .create(LineHourApiService::class.java)
            }

            val response = apiService.getSyncItems(date)
            if (response.isSuccessful) {
                // A successful response with no body becomes an empty SyncResponse carrying the
                // requested date, so a success never holds a null body.
                Result.success(response.body() ?: SyncResponse(date, emptyList()))
            } else {
                Result.failure(Exception("HTTP error: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
