/*
 * Incremental sync of line hours: a reference string goes in as a query parameter, and a
 * SyncResponse of LineHour items comes back.
 */
package com.cyvotix.validador.data.remote

import com.cyvotix.validador.data.model.LineHour
import com.cyvotix.validador.data.model.sync.SyncResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface LineHourApiService {
    @GET("lineHour/get-sync-items")
    suspend fun getSyncItems(@Query("reference") date: String) : Response<SyncResponse<LineHour>>
}
