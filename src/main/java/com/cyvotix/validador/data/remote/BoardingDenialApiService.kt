/*
 * Retrofit contract that uploads boarding denials as one JSON array and gets back a list of sync
 * results.
 */
package com.cyvotix.validador.data.remote

import com.cyvotix.validador.data.model.sync.BoardingDenialSyncItem
import com.cyvotix.validador.data.model.sync.BoardingDenialSyncResult
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Endpoint para sincronização de negações de embarque (boarding_denials).
 */
interface BoardingDenialApiService {
    /**
     * Because this suspend call returns Response, a non-2xx status does not throw, the body is
     * null and errorBody holds the payload.
     */
    @POST("CheckIn/boarding-denials-sync")
    suspend fun syncBoardingDenials(
        @Body denials: List<BoardingDenialSyncItem>
    ): Response<List<BoardingDenialSyncResult>>
}
