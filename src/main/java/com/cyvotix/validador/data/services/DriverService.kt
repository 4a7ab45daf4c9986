/*
 * Wraps two driver API calls: a callback-based fetch of an insert command string and a suspend
 * sync call that returns a Result. The callback path uses Retrofit's enqueue and reposts every
 * outcome through a main-looper Handler, so the caller gets exactly one of onSuccess or onError on
 * the main thread. The suspend path turns HTTP errors and thrown exceptions into Result.failure.
 * Each call builds a new DriverApiService from one of two RetrofitClient instances, chosen by
 * useCompanyToken.
 */
package com.cyvotix.validador.data.services

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cyvotix.validador.data.model.Driver
import com.cyvotix.validador.data.model.sync.SyncResponse
import com.cyvotix.validador.data.remote.DriverApiService
import com.cyvotix.validador.data.remote.HttpStatusException
import com.cyvotix.validador.data.remote.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DriverService(private val context: Context) {

    /**
     * Callbacks are posted through this handler so they always run on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The default here is the company instance, while syncDriver defaults to the other one.
     */
    fun getInsertCommand(onSuccess: (String) -> Unit, onError: (Throwable) -> Unit, useCompanyToken: Boolean = true) {
        val apiService = if (useCompanyToken) RetrofitClient.getCompanyInstance(context).create(DriverApiService::class.java)
            else RetrofitClient.getInstance(context).create(DriverApiService::class.java)
        val call = apiService.getDriverInsertCommand()
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        mainHandler.post { onSuccess(body) }
                    } else {
                        // A 2xx reply with no body still reaches onError and never onSuccess.
                        mainHandler.post { onError(IllegalStateException("Resposta vazia da API")) }
                    }
                } else {
                    // A non-2xx status is passed on as its code, for example 404 becomes
                    // HttpStatusException(404).
                    mainHandler.post { onError(HttpStatusException(response.code())) }
                }
            }
            override fun onFailure(call: Call<String>, t: Throwable) {
                // Transport failures such as a timeout go to onError unchanged.
                mainHandler.post { onError(t) }
            }
        })
    }

    /**
     * Sincroniza a lista de motoristas pela API.
     */
    suspend fun syncDriver(date: String, useCompanyToken: Boolean = false): Result<SyncResponse<Driver>> {
        return try {
            val apiService = if (useCompanyToken) RetrofitClient.getCompanyInstance(context).create(DriverApiService::class.java)
                else RetrofitClient.getInstance(context).create(DriverApiService::class.java)
            val response = apiService.getSyncItems(date)
            
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) {
                    Result.success(body)
                } else {
                    // A missing body counts as success with an empty list for the requested date,
                    // so callers cannot tell it apart from a real empty sync.
                    Result.success(SyncResponse(date, emptyList()))
                }
            } else {
                // For example, a 500 becomes a failure with the message "HTTP error: 500".
                Result.failure(Exception("HTTP error: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
