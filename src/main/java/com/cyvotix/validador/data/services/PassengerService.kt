/*
 * Downloads passenger data from the remote API through Retrofit in two ways: a callback-driven
 * paged download of SQL insert text, and a suspend sync call that returns a Result. Both calls
 * choose between the company-token client and the default client, but their defaults differ. The
 * paged download sends one request at a time, each started from the previous response. It collects
 * response bodies until an empty body ends the loop. Every listener call is posted to the main
 * looper.
 */
package com.cyvotix.validador.data.services

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.cyvotix.validador.data.model.Passenger
import com.cyvotix.validador.data.model.sync.SyncResponse
import com.cyvotix.validador.data.remote.HttpStatusException
import com.cyvotix.validador.data.remote.PassengerApiService
import com.cyvotix.validador.data.remote.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PassengerService(private val context: Context) {

    /**
     * Bound to the main looper, so every onSuccess, onError and onProgress call below runs on the
     * UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Faz download em chunks, executando callbacks no main thread.
     *
     * @param useCompanyToken true = usa token de empresa (padrão), false = usa o cliente padrão
     */
    fun getInsertCommand(
        onSuccess: (List<String>) -> Unit,
        onError: (Throwable) -> Unit,
        onProgress: (Int) -> Unit,
        useCompanyToken: Boolean = true
    ) {
        // Escolhe o cliente correto baseado no parâmetro
        val apiService = if (useCompanyToken) {
            RetrofitClient.getCompanyInstance(context).create(PassengerApiService::class.java)
        } else {
            RetrofitClient.getInstance(context).create(PassengerApiService::class.java)
        }

        // Shared by all chunk callbacks; the same list instance is passed to onSuccess, holding
        // one entry per non-empty response body.
        val allCommands = mutableListOf<String>()
        // This is a chunk index; the request sends it as a row offset (chunkIndex * chunkSize). It
        // advances by one per non-empty chunk, so after three chunks the next request sends 18000.
        var chunkIndex = 0
        val chunkSize = 6000

        fun fetchNextChunk() {
            // Requests are chained, with the next one enqueued only from inside this callback, so
            // two requests never read or advance chunkIndex at the same time.
            apiService.getPassengersInsertCommand(chunkIndex * chunkSize, chunkSize)
                .enqueue(object : Callback<String> {
                    override fun onResponse(
                        call: Call<String>,
                        response: Response<String>
                    ) {
                        // A non-success status ends the chain, and commands collected so far are
                        // not delivered.
                        if (!response.isSuccessful) {
                            mainHandler.post {
                                onError(HttpStatusException(response.code()))
                            }
                            return
                        }

                        // A null body counts as empty, so it also ends the download as a success.
                        val sql = response.body().orEmpty()
                        if (sql.isNotEmpty()) {
                            allCommands.add(sql)
                            chunkIndex++

                            mainHandler.post { onProgress(chunkIndex) }
                            fetchNextChunk()
                        } else {
                            mainHandler.post { onSuccess(allCommands) }
                        }
                    }

                    // A network or conversion failure ends the chain without delivering collected
                    // commands.
                    override fun onFailure(call: Call<String>, t: Throwable) {
                        mainHandler.post { onError(t) }
                    }
                })
        }

        fetchNextChunk()
    }

    /**
     * Defaults to the default client, unlike getInsertCommand; an exception thrown here, including
     * during client creation, is returned as Result.failure.
     */
    suspend fun syncPassengers(date: String,useCompanyToken: Boolean = false): Result<SyncResponse<Passenger>> {
        return try {
            val apiService = if (useCompanyToken) {
                RetrofitClient.getCompanyInstance(context).create(PassengerApiService::class.java)
            } else {
                RetrofitClient.getInstance(context).create(PassengerApiService::class.java)
            }

            val response = apiService.getSyncItems(date)
            if (response.isSuccessful) {
                val wrapper = response.body()
                if(wrapper != null){
                    Log.d("SYNC", "Entrou IF")
                    println(wrapper.toString())
                    Result.success(wrapper)
                } else {
                    Log.d("SYNC", "Entrou ELSE")
                    // A success with no body becomes an empty result stamped with the requested
                    // date.
                    Result.success(SyncResponse(date, emptyList()))
                }

            } else {
                // The status code is kept only inside the exception message.
                Result.failure(Exception("HTTP error: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
