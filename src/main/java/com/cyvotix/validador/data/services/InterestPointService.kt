/*
 * Fetches the interest points for one line id from the backend on each call and returns them in a
 * Result. A 2xx reply with no body gives an empty list.
 */
package com.cyvotix.validador.data.services

import android.content.Context
import com.cyvotix.validador.data.model.InterestPoint
import com.cyvotix.validador.data.remote.InterestPointApiService
import com.cyvotix.validador.data.remote.RetrofitClient

class InterestPointService(private val context: Context) {

    /**
     * Busca a lista do backend e devolve em memória — sem gravar em banco.
     */
    suspend fun fetchForLine(lineId: Int): Result<List<InterestPoint>> {
        return try {
            val apiService = RetrofitClient.getInstance(context).create(InterestPointApiService::class.java)
            val response = apiService.getByLineId(lineId)
            if (response.isSuccessful) {
                Result.success(response.body() ?: emptyList())
            } else {
                // A non-2xx status becomes a failure that carries its code, and thrown exceptions
                // are wrapped the same way.
                Result.failure(Exception("HTTP error: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
