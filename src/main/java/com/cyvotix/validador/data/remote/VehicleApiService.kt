/*
 * Retrofit contract for vehicles: an incremental sync by reference string, and vehicle insert
 * commands fetched as one string through a Call.
 */
package com.cyvotix.validador.data.remote

import com.cyvotix.validador.data.model.Vehicle
import com.cyvotix.validador.data.model.sync.SyncResponse
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface VehicleApiService {
    @GET("vehicle/get-sync-items")
    suspend fun getSyncItems(@Query("reference") date: String) : Response<SyncResponse<Vehicle>>

    @GET("vehicle/get-vehicle-insert-commands")
    fun getVehicleInsertCommand() : Call<String>
}
