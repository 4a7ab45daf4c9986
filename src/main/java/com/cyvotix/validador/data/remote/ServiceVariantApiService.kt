/*
 * Fetches the service-variant sync data for one line, with the Long lineId filling the path,
 * wrapped in a Response for status checks.
 */
package com.cyvotix.validador.data.remote

import com.cyvotix.validador.data.model.sync.ServiceVariantSyncResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface ServiceVariantApiService {
    @GET("service-variant/get-sync-by-lineid/{lineId}")
    suspend fun getSyncByLineId(@Path("lineId") lineId: Long): Response<ServiceVariantSyncResponse>
}
