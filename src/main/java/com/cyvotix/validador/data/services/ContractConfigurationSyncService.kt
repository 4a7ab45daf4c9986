/*
 * Downloads every contract configuration for the validator in a single suspend call and returns a
 * Result holding either the list or the error instead of throwing.
 */
package com.cyvotix.validador.data.services

import android.content.Context
import com.cyvotix.validador.data.model.sync.ContractConfigurationDto
import com.cyvotix.validador.data.remote.ContractConfigurationApiService
import com.cyvotix.validador.data.remote.RetrofitClient

/**
 * Fetches all contract configurations for the validator.
 */
class ContractConfigurationSyncService(private val context: Context) {

    suspend fun fetchAll(): Result<List<ContractConfigurationDto>> {
        return try {
            val api = RetrofitClient.getInstance(context).create(ContractConfigurationApiService::class.java)
            val response = api.getValidatorConfigs()
            if (response.isSuccessful) {
                // An empty body becomes an empty list. A non-2xx status becomes a failure that
                // carries only the status code.
                Result.success(response.body() ?: emptyList())
            } else {
                Result.failure(Exception("HTTP error: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
