/*
 * Wraps the vehicle HTTP endpoints in two call styles: a callback request for the vehicle insert
 * command and a suspending sync request that returns a Result. Both get their Retrofit service
 * from api(), which chooses the company-token client or the default client per call. The callback
 * path moves every outcome onto the main looper through mainHandler. The suspending path turns any
 * Exception into Result.failure instead of throwing to the caller.
 */
package com.cyvotix.validador.data.services

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cyvotix.validador.data.model.Vehicle
import com.cyvotix.validador.data.model.sync.SyncResponse
import com.cyvotix.validador.data.remote.HttpStatusException
import com.cyvotix.validador.data.remote.RetrofitClient
import com.cyvotix.validador.data.remote.VehicleApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VehicleService(private val context: Context) {

    /**
     * This handler is bound to the main looper, so every lambda posted through it runs on the UI
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Builds a new VehicleApiService proxy on each call from whichever RetrofitClient instance the
     * flag selects. The two public methods default the flag differently: true for the insert
     * command, false for sync.
     */
    private fun api(useCompanyToken: Boolean): VehicleApiService =
        if (useCompanyToken) RetrofitClient.getCompanyInstance(context).create(VehicleApiService::class.java)
        else RetrofitClient.getInstance(context).create(VehicleApiService::class.java)

    /**
     * Exactly one of onSuccess or onError is posted on the main thread for each call.
     */
    fun getInsertCommand(onSuccess: (String) -> Unit, onError: (Throwable) -> Unit, useCompanyToken: Boolean = true) {
        // enqueue returns at once. The request runs off the calling thread, and Retrofit then
        // calls exactly one of the two overrides below.
        api(useCompanyToken).getVehicleInsertCommand().enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                val body = response.body()
                when {
                    // Status is checked before the body. A 401, for example, reports
                    // HttpStatusException(401); body() is null for such responses anyway.
                    !response.isSuccessful -> mainHandler.post { onError(HttpStatusException(response.code())) }
                    body != null -> mainHandler.post { onSuccess(body) }
                    else -> mainHandler.post { onError(IllegalStateException("Resposta vazia da API")) }
                }
            }
            override fun onFailure(call: Call<String>, t: Throwable) {
                // Network errors and failures to turn the response into a String arrive here. They
                // are passed on unchanged.
                mainHandler.post { onError(t) }
            }
        })
    }

    /**
     * Sincroniza a lista de veículos pela API.
     */
    suspend fun syncVehicle(date: String, useCompanyToken: Boolean = false): Result<SyncResponse<Vehicle>> {
        return try {
            // This suspending call does not block the caller's thread. Connection and parsing
            // errors are thrown here and caught below.
            val response = api(useCompanyToken).getSyncItems(date)
            if (response.isSuccessful) {
                // A 2xx response with no body means nothing to sync.
                Result.success(response.body() ?: SyncResponse(date, emptyList()))
            } else {
                // A non-2xx status becomes a plain Exception that carries only the code, for
                // example "HTTP error: 503". Unlike getInsertCommand, it is not an
                // HttpStatusException, so callers cannot read the code as a field.
                Result.failure(Exception("HTTP error: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
