/*
 * Fetches contract data in two ways: a callback-based request for a list of SQL insert command
 * strings, and a suspend sync request keyed by a date string. Both let the caller choose between
 * the company and the standard Retrofit instance, but their defaults differ. The command fetch
 * uses the company instance unless told otherwise, while the sync uses the standard one.
 */
package com.cyvotix.validador.data.services

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cyvotix.validador.data.model.Contract
import com.cyvotix.validador.data.model.sync.SyncResponse
import com.cyvotix.validador.data.remote.ContractApiService
import com.cyvotix.validador.data.remote.HttpStatusException
import com.cyvotix.validador.data.remote.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContractService(private val context: Context) {

    /**
     * Every callback of getInsertCommand is posted through this handler, so onSuccess and onError
     * always run on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun getInsertCommand(
        useCompanyToken: Boolean = true,
        onSuccess: (List<String>) -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        val api = if (useCompanyToken) {
            RetrofitClient.getCompanyInstance(context).create(ContractApiService::class.java)
        } else {
            RetrofitClient.getInstance(context).create(ContractApiService::class.java)
        }

        api.getContractInsertCommand().enqueue(object : Callback<List<String>> {
            override fun onResponse(call: Call<List<String>>, response: Response<List<String>>) {
                if (response.isSuccessful) {
                    val sqlCommands = response.body()
                    // Here a successful response with a null body is reported as an error, unlike
                    // the sync path, which substitutes an empty result.
                    if (sqlCommands != null) {
                        mainHandler.post { onSuccess(sqlCommands) }
                    } else {
                        mainHandler.post { onError(IllegalStateException("Resposta vazia da API")) }
                    }
                } else {
                    mainHandler.post { onError(HttpStatusException(response.code())) }
                }
            }

            override fun onFailure(call: Call<List<String>>, t: Throwable) {
                mainHandler.post { onError(t) }
            }
        })
    }

    suspend fun syncContract(
        date: String,
        useCompanyToken: Boolean = false,
    ): Result<SyncResponse<Contract>> {
        return try {
            val api = if (useCompanyToken) {
                RetrofitClient.getCompanyInstance(context).create(ContractApiService::class.java)
            } else {
                RetrofitClient.getInstance(context).create(ContractApiService::class.java)
            }

            val response = api.getSyncItems(date)
            if (response.isSuccessful) {
                // A missing body becomes a SyncResponse built from the requested date and an empty
                // list.
                Result.success(response.body() ?: SyncResponse(date, emptyList()))
            } else {
                Result.failure(Exception("HTTP error: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
