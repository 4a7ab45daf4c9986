/*
 * Uploads locally held trips to the remote API in two batch calls, one for trips not yet created
 * on the server and one for unused trips sent as updates. Both methods turn the trips into
 * TripSyncRequest payloads with the shared DevicePreferences, pick the company-token or default
 * RetrofitClient instance, and wrap the server's list of TripSyncResponse in a Result. An empty
 * input list returns success without any network call.
 */
package com.cyvotix.validador.data.services

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cyvotix.validador.data.model.Trip
import com.cyvotix.validador.data.model.sync.TripSyncRequest
import com.cyvotix.validador.data.model.sync.TripSyncResponse
import com.cyvotix.validador.data.remote.RetrofitClient
import com.cyvotix.validador.data.remote.TripApiService
import com.cyvotix.validador.utils.DevicePreferences

class TripService(private val context: Context) {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Each Trip maps to one TripSyncRequest built with the same DevicePreferences instance, so the
     * payload keeps the input order and size.
     */
    private fun toSyncPayload(trips: List<Trip>): List<TripSyncRequest> {
        val devicePrefs = DevicePreferences.getInstance(context)
        return trips.map { TripSyncRequest.from(it, devicePrefs) }
    }

    suspend fun syncTripsNotCreatedSuspend(
        useCompanyToken: Boolean = false,
        trips: List<Trip>
    ): Result<List<TripSyncResponse>> {
        return try {
            // Returning before the client is created means an empty list never touches the network
            // and always yields an empty success.
            if (trips.isEmpty()) {
                return Result.success(emptyList())
            }

            val apiService = if (useCompanyToken) {
                RetrofitClient.getCompanyInstance(context).create(TripApiService::class.java)
            } else {
                RetrofitClient.getInstance(context).create(TripApiService::class.java)
            }
            // All trips go out in a single request to the create endpoint.
            val response = apiService.syncCreateTrip(toSyncPayload(trips))

            if (response.isSuccessful) {
                Result.success(response.body() ?: emptyList())
            } else {
                // The failure message (in Portuguese) carries both the HTTP status code and its
                // message text.
                Result.failure(Exception("Falha na sincronização: ${response.code()} - ${response.message()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Same flow as syncTripsNotCreatedSuspend, but the payload goes to the update endpoint.
     */
    suspend fun syncUnusedTripsSuspend(
        useCompanyToken: Boolean = false,
        trips: List<Trip>
    ): Result<List<TripSyncResponse>> {
        return try {
            if (trips.isEmpty()) {
                return Result.success(emptyList())
            }

            val apiService = if (useCompanyToken) {
                RetrofitClient.getCompanyInstance(context).create(TripApiService::class.java)
            } else {
                RetrofitClient.getInstance(context).create(TripApiService::class.java)
            }

            // All trips go out in one request, so a single failing status fails the whole batch.
            val response = apiService.syncUpdateTrip(toSyncPayload(trips))

            if (response.isSuccessful) {
                // A missing body is read as an empty list of responses, not as a failure.
                Result.success(response.body() ?: emptyList())
            } else {
                Result.failure(Exception("Falha na sincronização: ${response.code()} - ${response.message()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
