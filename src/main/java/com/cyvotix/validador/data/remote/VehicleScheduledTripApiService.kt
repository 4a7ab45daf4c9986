/*
 * Fetches a vehicle's scheduled trips, with vehicleId in the path and an optional date query; when
 * date is null, Retrofit leaves out the data parameter.
 */
package com.cyvotix.validador.data.remote

import com.cyvotix.validador.data.model.VehicleScheduledTripDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface VehicleScheduledTripApiService {
    @GET("cco/veiculos/{vehicleId}/viagens-previstas")
    suspend fun getScheduledTrips(
        @Path("vehicleId") vehicleId: Long,
        @Query("data") date: String? = null
    ): Response<List<VehicleScheduledTripDto>>
}
