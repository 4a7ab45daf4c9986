/*
 * Uploads trips in batches to two POST endpoints, one for creation and one for updates, each
 * sending TripSyncRequest items and returning TripSyncResponse items.
 */
package com.cyvotix.validador.data.remote

import com.cyvotix.validador.data.model.sync.TripSyncRequest
import com.cyvotix.validador.data.model.sync.TripSyncResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface TripApiService {
    @POST("CheckIn/sync-create-trips")
    suspend fun syncCreateTrip(@Body data: List<TripSyncRequest>): Response<List<TripSyncResponse>>

    @POST("CheckIn/sync-update-trips")
    suspend fun syncUpdateTrip(@Body data: List<TripSyncRequest>): Response<List<TripSyncResponse>>
}
