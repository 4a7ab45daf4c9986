/*
 * Retrofit contract for passengers: an incremental sync by reference, paged insert commands, and a
 * check-in upload whose response returns PassengerCheckin items.
 */
package com.cyvotix.validador.data.remote

import com.cyvotix.validador.data.model.Passenger
import com.cyvotix.validador.data.model.PassengerCheckin
import com.cyvotix.validador.data.model.sync.SyncResponse
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PassengerApiService {
    @GET("passenger/get-sync-items")
    suspend fun getSyncItems(@Query("reference") date: String) : Response<SyncResponse<Passenger>>

    /**
     * The offset goes out as start, and limit defaults to 6000; the result is a Call that the
     * caller must execute or enqueue.
     */
    @GET("passenger/get-passenger-insert-commands-paged")
    fun getPassengersInsertCommand(
        @Query("start") offset: Int,
        @Query("limit") limit: Int = 6000
    ) : Call<String>

    //Checkin
    @POST("CheckIn/passenger-checkin-sync")
    suspend fun syncCheckin(@Body data: List<PassengerCheckin>): Response<List<PassengerCheckin>>
}
