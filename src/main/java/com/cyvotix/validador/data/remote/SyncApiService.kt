/*
 * Generic form of the incremental sync call: a reference string as the query and a SyncResponse of
 * T as the result.
 */
package com.cyvotix.validador.data.remote

import com.cyvotix.validador.data.model.sync.SyncResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface SyncApiService<T> {
    @GET("get-sync-items")
    suspend fun getSyncItems(@Query("reference") date: String): Response<SyncResponse<T>>
}
