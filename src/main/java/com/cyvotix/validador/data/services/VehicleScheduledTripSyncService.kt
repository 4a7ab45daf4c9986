/*
 * Fetches the scheduled trips for one vehicle from the remote API through the default
 * RetrofitClient instance and returns the list as a Result.
 */
package com.cyvotix.validador.data.services

import android.content.Context
import com.cyvotix.validador.data.model.VehicleScheduledTripDto
import com.cyvotix.validador.data.remote.RetrofitClient
import com.cyvotix.validador.data.remote.VehicleScheduledTripApiService

class VehicleScheduledTripSyncService(private val context: Context) {

    suspend fun fetchScheduledTrips(
        vehicleId: Long,
        date: String? = null
    ): Result<List<VehicleScheduledTripDto>> {
        return try {
            val retrofit = RetrofitClient.getInstance(context)
            val apiService = retrofit.create(VehicleScheduledTripApiService::class.java)
            // The date is passed as given, so the default null goes to the API unchanged.
            val response = apiService.getScheduledTrips(vehicleId, date)

            if (response.isSuccessful) {
                // A successful reply with no body becomes an empty list.
                Result.success(response.body() ?: emptyList())
            } else {
                Result.failure(Exception("HTTP error: ${response.code()}"))
            }
        } catch (e: Exception) {
            // Network or client errors are returned as a failure, not thrown.
            Result.failure(e)
        }
    }
}
