/*
 * Exception that carries an HTTP status code, with a default message and flags for 429 and 401.
 */
package com.cyvotix.validador.data.remote

class HttpStatusException(
    val code: Int,
    message: String = "Erro HTTP $code"
) : Exception(message) {
    val isTooManyRequests: Boolean get() = code == 429
    val isUnauthorized: Boolean get() = code == 401
}
