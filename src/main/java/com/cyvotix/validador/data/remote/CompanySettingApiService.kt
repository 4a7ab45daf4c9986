package com.cyvotix.validador.data.remote

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Endpoint de configurações efetivas da empresa/linha.
 */
interface CompanySettingApiService {

    /**
     * Mapa de settings efetivas. O `lineId` é opcional.
     */
    @GET("company-setting")
    suspend fun getEffectiveSettings(
        @Query("lineId") lineId: Int? = null
    ): Response<Map<String, String>>
}
