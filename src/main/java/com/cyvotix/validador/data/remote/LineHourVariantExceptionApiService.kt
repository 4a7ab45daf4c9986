/*
 * Fetches the line-hour variant exceptions for one line, with a Long id in the path, returning a
 * Response whose body is null on a non-2xx status.
 */
package com.cyvotix.validador.data.remote

import com.cyvotix.validador.data.model.sync.LineHourVariantExceptionSyncItem
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface LineHourVariantExceptionApiService {
    @GET("line-hour-variant-exception/get-by-lineid/{lineId}")
    suspend fun getByLineId(@Path("lineId") lineId: Long): Response<List<LineHourVariantExceptionSyncItem>>
}
