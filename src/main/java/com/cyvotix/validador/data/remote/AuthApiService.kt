/*
 * Declares Retrofit POST calls for driver login, company login and token refresh, each yielding an
 * unexecuted Call of AuthResponse.
 */
package com.cyvotix.validador.data.remote

import com.cyvotix.validador.data.model.auth.AuthRequest
import com.cyvotix.validador.data.model.auth.AuthResponse
import com.cyvotix.validador.data.model.auth.CompanyAuthRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApiService {
    @POST("login/driver-login")
    fun login(@Body request: AuthRequest): Call<AuthResponse>

    @POST("login/company-login")
    fun companyLogin(@Body request: CompanyAuthRequest): Call<AuthResponse>

    /**
     * The refresh token string is the whole request body, so the configured converter decides its
     * wire format.
     */
    @POST("login/refresh-token")
    fun refreshCompanyToken(@Body refreshToken: String): Call<AuthResponse>
}
