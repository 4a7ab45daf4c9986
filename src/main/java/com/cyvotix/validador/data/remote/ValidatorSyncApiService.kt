/*
 * Posts a validator heartbeat; the body comes back as a raw ResponseBody with no converter, so the
 * caller reads it from the Response.
 */
package com.cyvotix.validador.data.remote

import com.cyvotix.validador.data.model.sync.ValidatorSyncRequest
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ValidatorSyncApiService {
    @POST("ValidatorSync")
    suspend fun sendHeartbeat(
        @Body request: ValidatorSyncRequest
    ): Response<ResponseBody>
}
