package com.cyvotix.validador.data.local

import android.content.Context
import android.util.Log

import com.cyvotix.validador.data.model.auth.AuthRequest
import com.cyvotix.validador.data.remote.RetrofitClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import com.cyvotix.validador.data.remote.AuthApiService

/**
 * Silently renews JWTs after offline expiration, without asking the user
 * to log in again. Failed attempts are retried, spaced by the delays in
 * [BACKOFF_DELAYS_MS].
 */
class TokenRenewalManager(
    private val context: Context,
    private val tokenManager: TokenManager
) {
    companion object {
        private const val TAG = "TokenRenewal"
        private val BACKOFF_DELAYS_MS = longArrayOf(2_000, 8_000, 20_000)
    }

    /**
     * Makes sure the driver's JWT is currently valid, renewing it if it
     * was already expired offline. Returns false when not logged in, when
     * no identifier is stored or when every renewal attempt failed.
     */
    suspend fun ensureFreshDriverToken(): Boolean {
        // Not being logged in ends here, so renewal is only tried for an existing session.
        if (!tokenManager.isLoggedIn()) return false
        if (tokenManager.isTokenFresh()) return true

        val identifier = tokenManager.getDriverIdentifier()
        if (identifier == null) {
            Log.w(TAG, "Driver token expired but no stored identifier to renew silently (pre-existing install?)")
            return false
        }

        return withRetry {
            val authApi = RetrofitClient.getInstance(context).create(AuthApiService::class.java)
            // The stored identifier alone is sent to log in again, with no user input.
            val response = authApi.login(AuthRequest(identifier)).execute()
            if (response.isSuccessful) {
                val auth = response.body()
                if (auth != null) {
                    tokenManager.saveToken(auth.token, auth.expiration)
                    Log.i(TAG, "Driver token renewed silently after offline expiration")
                }
                true
            } else {
                Log.w(TAG, "Driver token renewal rejected by server (code=${response.code()})")
                // A rejection is retried like any other failure until the delays run out.
                false
            }
        }
    }

    /**
     * Makes sure the company's JWT is currently valid, renewing it if it
     * was already expired offline, using the stored refresh token.
     */
    suspend fun ensureFreshCompanyToken(): Boolean {
        if (!tokenManager.isCompanyLoggedIn()) return false
        if (tokenManager.isCompanyTokenFresh()) return true

        val refreshToken = tokenManager.getCompanyRefreshToken()
        if (refreshToken == null) {
            Log.w(TAG, "Company token expired but no refresh token stored (pre-existing install?)")
            return false
        }

        return withRetry {
            val authApi = RetrofitClient.getInstance(context).create(AuthApiService::class.java)
            // The stored refresh token is sent unchanged on every attempt.
            val response = authApi.refreshCompanyToken(refreshToken).execute()
            if (response.isSuccessful) {
                val auth = response.body()
                if (auth != null) {
                    tokenManager.saveCompanyToken(auth.token, auth.expiration)
                    Log.i(TAG, "Company token renewed silently after offline expiration")
                }
                true
            } else {
                Log.w(TAG, "Company token refresh rejected by server (code=${response.code()})")
                false
            }
        }
    }

    // Runs the attempt on the IO dispatcher, waiting the next backoff delay after each failure.
    private suspend fun withRetry(attempt: suspend () -> Boolean): Boolean {
        // Up to three attempts, each failure followed by its delay, so false comes back only after
        // 2 + 8 + 20 = 30 s of waiting.
        for (delayMs in BACKOFF_DELAYS_MS) {
            try {
                // execute() blocks the calling thread, so the call is moved onto the IO
                // dispatcher.
                val ok = withContext(Dispatchers.IO) { attempt() }
                if (ok) return true
            } catch (e: Exception) {
                Log.w(TAG, "Token renewal attempt failed: ${e.message}")
            }
            delay(delayMs)
        }
        return false
    }
}
