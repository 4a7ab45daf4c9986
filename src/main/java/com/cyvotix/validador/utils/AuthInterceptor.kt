package com.cyvotix.validador.utils

import com.cyvotix.validador.data.local.TokenManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor que anexa o **JWT de usuário** ao cabeçalho `Authorization` quando há um token salvo;
 * sem token, a requisição segue inalterada.
 */
class AuthInterceptor(private val tokenManager: TokenManager) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        val token = tokenManager.getToken()

        // A null or empty token sends the original request as is. Otherwise header() replaces any
        // Authorization value already present.
        if (!token.isNullOrEmpty()) {
            val newRequest = original.newBuilder()
                .header("Authorization", "Bearer $token")
                .build()
            return chain.proceed(newRequest)
        }

        return chain.proceed(original)
    }
}
