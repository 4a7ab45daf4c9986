package com.cyvotix.validador.data.services

import android.content.Context
import com.cyvotix.validador.data.remote.CompanySettingApiService
import com.cyvotix.validador.data.remote.RetrofitClient

/**
 * Fetches the effective company settings as a map of setting key to value,
 * optionally for a given line.
 */
class CompanySettingsSyncService(private val context: Context) {

    suspend fun fetchEffectiveSettings(lineId: Int? = null): Result<Map<String, String>> {
        return try {
            val api = RetrofitClient.getInstance(context).create(CompanySettingApiService::class.java)
            val response = api.getEffectiveSettings(lineId)
            if (response.isSuccessful) {
                // A null body becomes an empty map, so success does not guarantee any setting keys
                // are present.
                Result.success(response.body() ?: emptyMap())
            } else {
                // Non-2xx responses become a failure carrying only the status code.
                Result.failure(Exception("HTTP error: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
