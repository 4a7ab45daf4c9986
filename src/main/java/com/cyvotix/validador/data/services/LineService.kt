package com.cyvotix.validador.data.services

import android.content.Context
import com.cyvotix.validador.data.model.Line
import com.cyvotix.validador.data.model.sync.SyncResponse
import com.cyvotix.validador.data.remote.LineApiService
import com.cyvotix.validador.data.remote.RetrofitClient

class LineService(private val context: Context) {

    /**
     * Tenta sincronizar linhas a partir de uma data específica.
     * @param date Data inicial para buscar registros
     * @param useCompanyToken Se true, usa o token da empresa
     * @return Result com a resposta que contém a lista de Lines ou falha
     */
    suspend fun syncLine(date: String, useCompanyToken: Boolean = false): Result<SyncResponse<Line>> {
        // Exceptions are wrapped in a failed Result. Any non-2xx status becomes a failure whose
        // message holds only the code.
        return try {
            val apiService = if (useCompanyToken) {
                RetrofitClient.getCompanyInstance(context)
                    .create(LineApiService::class.java)
            } else {
                RetrofitClient.getInstance(context)
                    .create(LineApiService::class.java)
            }

            val response = apiService.getSyncItems(date)
            if (response.isSuccessful) {
                // An empty successful body is replaced by an empty SyncResponse stamped with the
                // requested date, so callers always get a non-null response.
                Result.success(response.body() ?: SyncResponse(date, emptyList()))
            } else {
                Result.failure(Exception("HTTP error: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
