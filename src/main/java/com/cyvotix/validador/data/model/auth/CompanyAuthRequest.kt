/*
 * Holds the login and password pair sent for a credential-based authentication request.
 */
package com.cyvotix.validador.data.model.auth

data class CompanyAuthRequest(
    val login: String,
    val password: String
)
