/*
 * Retrofit contract for drivers: an incremental sync by reference string, and insert commands
 * returned as one string.
 */
package com.cyvotix.validador.data.remote

import com.cyvotix.validador.data.model.Driver
import com.cyvotix.validador.data.model.sync.SyncResponse
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface DriverApiService {
    @GET("driver/get-sync-items")
    suspend fun getSyncItems(@Query("reference") date: String) : Response<SyncResponse<Driver>>

    /**
     * This Call yields a single String, not a list.
     */
    @GET("driver/get-drivers-insert-commands")
    fun getDriverInsertCommand() : Call<String>
}
