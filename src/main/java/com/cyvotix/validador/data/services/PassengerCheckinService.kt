/*
 * Uploads a batch of passenger check-ins and wraps the outcome in a Result. Each call builds a
 * client from the company-token or default Retrofit instance, posts the list, and returns the
 * server's list on success, or an empty list if the body is null.
 */
package com.cyvotix.validador.data.services

import android.content.Context
import com.cyvotix.validador.data.model.PassengerCheckin
import com.cyvotix.validador.data.remote.PassengerApiService
import com.cyvotix.validador.data.remote.RetrofitClient

class PassengerCheckinService(private val context: Context) {

    suspend fun syncPassengerCheckins(
        useCompanyToken: Boolean = false,
        checkins: List<PassengerCheckin>
    ): Result<List<PassengerCheckin>> {
        return try {
            // useCompanyToken only chooses which RetrofitClient instance the request goes through.
            val apiService = if (useCompanyToken) {
                RetrofitClient.getCompanyInstance(context)
                    .create(PassengerApiService::class.java)
            } else {
                RetrofitClient.getInstance(context)
                    .create(PassengerApiService::class.java)
            }

            val response = apiService.syncCheckin(checkins)
            
            // The error body can be read only once
            val errorBody = if (!response.isSuccessful) response.errorBody()?.string() else null
            
            if (response.isSuccessful) {
                Result.success(response.body() ?: emptyList())
            } else {
                // Combines the status code, the reason phrase and the error body read above, which
                // may print as null.
                val errorMsg = "Falha na sincronização: ${response.code()} - ${response.message()}. Error: $errorBody"
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            // Exceptions become failures and are never rethrown.
            e.printStackTrace()
            Result.failure(e)
        }
    }
}
