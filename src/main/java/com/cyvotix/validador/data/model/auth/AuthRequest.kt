/*
 * Holds the single identifier that an authentication request sends.
 */
package com.cyvotix.validador.data.model.auth

data class AuthRequest(
    val identifier: String
)
