/*
 * Fetches one date's sync items for any item type T and wraps the outcome in a Result. The caller
 * passes a factory that turns the chosen Retrofit instance into a typed SyncApiService. The
 * useCompanyToken flag chooses which RetrofitClient instance the call goes through.
 */
package com.cyvotix.validador.data.services

import android.content.Context
import com.cyvotix.validador.data.model.sync.SyncResponse
import com.cyvotix.validador.data.remote.RetrofitClient
import com.cyvotix.validador.data.remote.SyncApiService
import kotlin.collections.emptyList
import retrofit2.Retrofit

class SyncItemsService(private val context: Context) {

    suspend fun <T> syncItems(
        date: String,
        serviceCreator: (Retrofit) -> SyncApiService<T>,
        useCompanyToken: Boolean = false
    ): Result<SyncResponse<T>> {
        return try {
            // True selects RetrofitClient.getCompanyInstance and false (the default) selects
            // getInstance; the factory is called on whichever is chosen.
            val retrofit = if (useCompanyToken) {
                RetrofitClient.getCompanyInstance(context)
            } else {
                RetrofitClient.getInstance(context)
            }
            val apiService = serviceCreator(retrofit)
            val response = apiService.getSyncItems(date)

            if (response.isSuccessful) {
                // A null body is replaced by a SyncResponse that repeats the requested date with
                // an empty item list, so success always carries the date.
                Result.success(response.body() ?: SyncResponse(date, emptyList()))
            } else {
                // Non-2xx codes become failures whose message holds only the status code.
                Result.failure(Exception("HTTP error: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
