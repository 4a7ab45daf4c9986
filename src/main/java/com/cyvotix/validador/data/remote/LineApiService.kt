/*
 * Incremental sync of lines: the reference string goes out as the reference query parameter, and
 * the server answers with a SyncResponse of Line items.
 */
package com.cyvotix.validador.data.remote

import com.cyvotix.validador.data.model.Line
import com.cyvotix.validador.data.model.sync.SyncResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface LineApiService {
    @GET("line/get-sync-items")
    suspend fun getSyncItems(@Query("reference") date: String) : Response<SyncResponse<Line>>
}
