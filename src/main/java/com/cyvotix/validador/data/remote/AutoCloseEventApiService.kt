/*
 * Retrofit contract that uploads auto-close events in one batched POST and gets back a list of
 * sync results.
 */
package com.cyvotix.validador.data.remote

import com.cyvotix.validador.data.model.sync.AutoCloseEventSyncItem
import com.cyvotix.validador.data.model.sync.AutoCloseEventSyncResult
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Endpoint para sincronização dos eventos de fechamento automático.
 */
interface AutoCloseEventApiService {
    /**
     * The path has no leading slash, so it is appended to the base URL.
     */
    @POST("CheckIn/auto-close-events-sync")
    suspend fun syncAutoCloseEvents(
        @Body events: List<AutoCloseEventSyncItem>
    ): Response<List<AutoCloseEventSyncResult>>
}
