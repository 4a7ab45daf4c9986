package com.cyvotix.validador.data.remote

import android.content.Context
import com.cyvotix.validador.data.local.TokenManager
import com.cyvotix.validador.utils.AuthInterceptor
import com.cyvotix.validador.utils.CompanyAuthInterceptor
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.clock.ServerDateInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds one Retrofit per auth mode, both built against the same cachedBaseUrl.
 */
object RetrofitClient {
    private var defaultRetrofit: Retrofit? = null
    private var companyRetrofit: Retrofit? = null

    /**
     * baseUrl com a qual os singletons foram criados.
     * Invalidamos sempre que a baseUrl efetiva muda.
     */
    private var cachedBaseUrl: String? = null

    /**
     * A baseUrl não tem fallback fixo. O TenantCatalog (code → baseUrl) resolve o
     * código do cliente e gravamos a baseUrl derivada em DevicePreferences. Se nada
     * estiver resolvido (código desconhecido / antes do setup), a chamada de rede falha
     * com erro controlado.
     */
    private fun resolveBaseUrl(context: Context): String {
        val prefs = DevicePreferences.getInstance(context)
        var baseUrl = prefs.apiBaseUrl

        // A stored apiBaseUrl wins, so once it is saved, clientCode is no longer consulted here.
        if (baseUrl == null) {
            // Deriva a baseUrl a partir do código do cliente (TenantCatalog) e a persiste.
            val resolved = prefs.clientCode?.let { TenantCatalog.resolve(it) }
            // Only a resolved code is persisted, so an unknown code is looked up again on every
            // call instead of being stored.
            if (resolved != null) {
                prefs.apiBaseUrl = resolved
                baseUrl = resolved
            }
        }

        if (baseUrl == null) {
            // Falha intencional e controlada: não há tenant configurado, logo não há baseUrl.
            error("Tenant não configurado — cadastre o código do cliente antes de usar a rede.")
        }

        // Retrofit rejects a baseUrl without a trailing slash; "…/api" becomes "…/api/" so
        // relative paths resolve under it.
        return if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
    }

    fun getInstance(context: Context): Retrofit {
        val baseUrl = resolveBaseUrl(context)
        // Runs before the cached instance is returned, so a tenant change drops both instances
        // first.
        invalidateIfBaseChanged(baseUrl)

        // Built lazily with the token-based AuthInterceptor and reused until the baseUrl changes
        // or reset() runs.
        return defaultRetrofit ?: createRetrofit(context, baseUrl, AuthInterceptor(TokenManager(context))).also {
            defaultRetrofit = it
        }
    }

    fun getCompanyInstance(context: Context): Retrofit {
        val baseUrl = resolveBaseUrl(context)
        invalidateIfBaseChanged(baseUrl)

        // Same lifecycle as defaultRetrofit, but authenticated through CompanyAuthInterceptor.
        return companyRetrofit ?: createRetrofit(context, baseUrl, CompanyAuthInterceptor(TokenManager(context))).also {
            companyRetrofit = it
        }
    }

    private fun invalidateIfBaseChanged(newBaseUrl: String) {
        // Compares slash-normalized URLs, so "…/api" and "…/api/" count as the same base.
        if (cachedBaseUrl != newBaseUrl) {
            defaultRetrofit = null
            companyRetrofit = null
            cachedBaseUrl = newBaseUrl
        }
    }

    private fun createRetrofit(context: Context, baseUrl: String, interceptor: Interceptor): Retrofit {
        // Interceptors run in the order they are added: the auth interceptor first, then
        // ServerDateInterceptor.
        val client = OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .addInterceptor(ServerDateInterceptor(DevicePreferences.getInstance(context)))
            .build()

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
    }

    /** Descarta os singletons e a baseUrl em cache. */
    fun reset() {
        // The next getInstance call re-resolves and rebuilds; apiBaseUrl in the preferences is
        // left untouched.
        defaultRetrofit = null
        companyRetrofit = null
        cachedBaseUrl = null
    }
}
