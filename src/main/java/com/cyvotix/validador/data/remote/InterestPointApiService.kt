/*
 * Fetches the interest points of one line; lineId fills the path, so lineId 12 requests
 * interest-point/get-by-lineid/12.
 */
package com.cyvotix.validador.data.remote

import com.cyvotix.validador.data.model.InterestPoint
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface InterestPointApiService {
    @GET("interest-point/get-by-lineid/{lineId}")
    suspend fun getByLineId(@Path("lineId") lineId: Int) : Response<List<InterestPoint>>
}
