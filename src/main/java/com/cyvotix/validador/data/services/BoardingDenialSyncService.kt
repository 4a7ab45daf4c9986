/*
 * Sends a list of boarding denials to the server in one suspend call and wraps the outcome in a
 * Result, so callers branch on success or failure instead of catching exceptions.
 */
package com.cyvotix.validador.data.services

import android.content.Context
import com.cyvotix.validador.data.model.sync.BoardingDenialSyncItem
import com.cyvotix.validador.data.model.sync.BoardingDenialSyncResult
import com.cyvotix.validador.data.remote.BoardingDenialApiService
import com.cyvotix.validador.data.remote.RetrofitClient

/**
 * Uploads boarding denials and returns the per-item sync results reported by the server.
 */
class BoardingDenialSyncService(private val context: Context) {

    suspend fun syncBoardingDenials(
        denials: List<BoardingDenialSyncItem>,
    ): Result<List<BoardingDenialSyncResult>> {
        return try {
            val api = RetrofitClient.getInstance(context).create(BoardingDenialApiService::class.java)
            val response = api.syncBoardingDenials(denials)
            if (response.isSuccessful) {
                // A successful response with no body yields an empty list, so callers cannot tell
                // it apart from a server that reported no items.
                Result.success(response.body() ?: emptyList())
            } else {
                Result.failure(Exception("HTTP error: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
