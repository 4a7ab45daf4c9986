/*
 * Checks a company header with the server, sending the value as a query parameter on a POST and
 * returning a Boolean through a Call.
 */
package com.cyvotix.validador.data.remote

import retrofit2.Call
import retrofit2.http.POST
import retrofit2.http.Query

interface CompanyApiService {
    @POST("company/check-company-header")
    fun checkCompany(@Query("companyHeader") companyHeader: String): Call<Boolean>
}
