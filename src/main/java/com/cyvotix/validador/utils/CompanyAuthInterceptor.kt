package com.cyvotix.validador.utils

import com.cyvotix.validador.data.local.TokenManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor que anexa o JWT de empresa ao cabeçalho `Authorization` quando há um token salvo.
 */
class CompanyAuthInterceptor(private val tokenManager: TokenManager) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val companyToken = tokenManager.getCompanyToken()
        // Null or empty keeps the request unchanged. Otherwise header() overwrites any
        // Authorization value already on the request.
        val request = if (!companyToken.isNullOrEmpty()) {
            chain.request().newBuilder()
                .header("Authorization", "Bearer $companyToken")
                .build()
        } else {
            chain.request()
        }
        return chain.proceed(request)
    }
}
