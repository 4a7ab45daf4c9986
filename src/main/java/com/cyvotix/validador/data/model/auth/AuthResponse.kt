/*
 * Holds a token with its expiration, and optionally a refresh token with its expiration.
 */
package com.cyvotix.validador.data.model.auth

data class AuthResponse(
    val token: String,
    val expiration: String,
    val refreshToken: String? = null,
    val refreshTokenExpiration: String? = null
)
