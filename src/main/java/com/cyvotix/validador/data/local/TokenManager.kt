/*
 * Keeps two separate login sessions in a private SharedPreferences file: a driver token and a
 * company token, the company one with an optional refresh token. Each expiration is stored as
 * epoch milliseconds parsed from a text date. The public save, clear and query methods for both
 * sessions call the same private helpers with their own pair of keys, so both follow the same
 * parsing and expiry rules. A session counts as fresh only when its token is non-empty and its
 * stored expiration is later than the current clock.
 */
package com.cyvotix.validador.data.local

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import androidx.core.content.edit
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import org.json.JSONObject

class TokenManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE)
    /**
     * The expiration text must be this pattern followed by a space and a trailing part, because
     * that part is cut off before parsing.
     */
    private val formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss")

    companion object {
        private const val TOKEN_KEY = "auth_token"
        private const val EXPIRATION_KEY = "expiration_date"
        private const val COMPANY_TOKEN_KEY = "company_auth_token"
        private const val COMPANY_EXPIRATION_KEY = "company_expiration_date"
        private const val COMPANY_REFRESH_TOKEN_KEY = "company_refresh_token"
        private const val COMPANY_REFRESH_EXPIRATION_KEY = "company_refresh_token_expiration_date"
        private const val DRIVER_IDENTIFIER_KEY = "driver_identifier"
    }

    fun saveToken(token: String, expirationString: String) {
        saveTokenWithKey(TOKEN_KEY, EXPIRATION_KEY, token, expirationString)
    }

    fun getToken(): String? {
        return prefs.getString(TOKEN_KEY, null)
    }

    fun isTokenExpired(): Boolean {
        return isExpired(EXPIRATION_KEY)
    }

    fun isLoggedIn(): Boolean {
        val token = getToken()
        return !token.isNullOrEmpty()
    }

    fun isTokenFresh(): Boolean {
        // A stored token with a missing or unparseable expiration counts as stale, because
        // isExpired treats an absent value as expired.
        return isLoggedIn() && !isTokenExpired()
    }

    fun clearToken() {
        clearTokenWithKey(TOKEN_KEY, EXPIRATION_KEY)
        // The driver identifier belongs to the driver session and is cleared with it, while
        // clearCompanyToken leaves it in place.
        prefs.edit().remove(DRIVER_IDENTIFIER_KEY).apply()
    }

    /**
     * Salva o identificador do motorista.
     */
    fun saveDriverIdentifier(identifier: String) {
        prefs.edit().putString(DRIVER_IDENTIFIER_KEY, identifier).apply()
    }

    fun getDriverIdentifier(): String? {
        return prefs.getString(DRIVER_IDENTIFIER_KEY, null)
    }

    // --- Company Token Management ---

    fun saveCompanyToken(token: String, expiration: String, refreshToken: String? = null, refreshTokenExpiration: String? = null) {
        saveTokenWithKey(COMPANY_TOKEN_KEY, COMPANY_EXPIRATION_KEY, token, expiration)
        // A null argument leaves any earlier refresh token or refresh expiration in place; only
        // clearCompanyToken removes them.
        if (refreshToken != null) {
            prefs.edit().putString(COMPANY_REFRESH_TOKEN_KEY, refreshToken).apply()
        }
        if (refreshTokenExpiration != null) {
            saveExpirationOnly(COMPANY_REFRESH_EXPIRATION_KEY, refreshTokenExpiration)
        }
    }

    fun getCompanyToken(): String? {
        return prefs.getString(COMPANY_TOKEN_KEY, null)
    }

    fun getCompanyRefreshToken(): String? {
        return prefs.getString(COMPANY_REFRESH_TOKEN_KEY, null)
    }

    fun isCompanyTokenExpired(): Boolean {
        return isExpired(COMPANY_EXPIRATION_KEY)
    }

    fun isCompanyLoggedIn(): Boolean {
        val token = getCompanyToken()
        return !token.isNullOrEmpty()
    }

    fun isCompanyTokenFresh(): Boolean {
        return isCompanyLoggedIn() && !isCompanyTokenExpired()
    }

    fun clearCompanyToken() {
        clearTokenWithKey(COMPANY_TOKEN_KEY, COMPANY_EXPIRATION_KEY)
        prefs.edit()
            .remove(COMPANY_REFRESH_TOKEN_KEY)
            .remove(COMPANY_REFRESH_EXPIRATION_KEY)
            .apply()
    }

    // --- Internal Helpers ---

    private fun saveTokenWithKey(tokenKey: String, expirationKey: String, token: String, expirationString: String) {
        // The token and its expiration are written in two separate edits, so the token is stored
        // even when the expiration fails to parse.
        prefs.edit().putString(tokenKey, token).apply()
        saveExpirationOnly(expirationKey, expirationString)
    }

    private fun saveExpirationOnly(expirationKey: String, expirationString: String) {
        try {
            // With no space in the input, the whole string is kept; a bare date-and-time value
            // would lose its time part, fail to parse and reach the catch.
            val cleanDateStr = expirationString.substringBeforeLast(" ")
            val localDateTime = LocalDateTime.parse(cleanDateStr, formatter)
            // The parsed time is read as UTC, not as the device's zone.
            val epochMillis = localDateTime.toInstant(ZoneOffset.UTC).toEpochMilli()
            prefs.edit().putLong(expirationKey, epochMillis).apply()
        } catch (e: Exception) {
            e.printStackTrace()
            // An earlier token's expiration must not carry over to this one.
            prefs.edit().remove(expirationKey).apply()
        }
    }

    private fun isExpired(expirationKey: String): Boolean {
        val expirationMillis = prefs.getLong(expirationKey, 0L)
        // An absent key yields 0, which counts as expired, as does any time before now.
        return expirationMillis == 0L || expirationMillis < System.currentTimeMillis()
    }

    private fun clearTokenWithKey(tokenKey: String, expirationKey: String) {
        // The edit block applies its removals together as one asynchronous write.
        prefs.edit {
            remove(tokenKey)
            remove(expirationKey)
        }
    }

    /**
     * Decodifica o payload de um Token JWT
     */
    fun decodeJwtPayload(token: String?): JSONObject? {
        if (token.isNullOrEmpty()) return null
        return try {
            val parts = token.split(".")
            // A token with no dot gives null; only the second dot-separated segment is decoded.
            if (parts.size < 2) return null

            val payload = parts[1]
            val decodedBytes = Base64.decode(payload, Base64.URL_SAFE)
            val decodedString = String(decodedBytes, Charsets.UTF_8)
            
            JSONObject(decodedString)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Only the driver token is read; the company token is never decoded here.
     */
    fun getTokenInfo(): TokenInfo? {
        val token = getToken() ?: return null
        val payload = decodeJwtPayload(token) ?: return null

        // optString gives an empty string and optLong gives 0 for a claim missing from the
        // payload, so absent claims never cause an error here.
        return TokenInfo(
            id = payload.optString("id"),
            name = payload.optString("name"),
            nickName = payload.optString("nickName"),
            registration = payload.optString("registration"),
            photoUrl = payload.optString("photoUrl"),
            role = payload.optString("role"),
            exp = payload.optLong("exp"),
            iat = payload.optLong("iat"),
            iss = payload.optString("iss"),
            aud = payload.optString("aud")
        )
    }

    /**
     * The fields use the payload's claim names, and exp and iat hold the payload's numbers exactly
     * as stored.
     */
    data class TokenInfo(
        val id: String,
        val name: String,
        val nickName: String,
        val registration: String,
        val photoUrl: String,
        val role: String,
        val exp: Long,
        val iat: Long,
        val iss: String,
        val aud: String
    )
}
