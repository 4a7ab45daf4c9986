/*
 * Runs driver login by NFC identifier and company login by login and password against the auth
 * API, stores the returned tokens through TokenManager, and publishes each outcome as LiveData.
 * Each call builds the service from RetrofitClient with the given context and enqueues the request
 * asynchronously. When the callback arrives, the flow either stores tokens and emits true, or
 * writes a user-facing message to errorMessage and emits false. Driver and company flows have
 * separate status streams but share errorMessage. The logout methods clear the matching stored
 * token and emit false on the stream their login uses.
 */
package com.cyvotix.validador.ui.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cyvotix.validador.data.local.TokenManager
import com.cyvotix.validador.data.model.auth.AuthRequest
import com.cyvotix.validador.data.model.auth.AuthResponse
import com.cyvotix.validador.data.model.auth.CompanyAuthRequest
import com.cyvotix.validador.data.remote.RetrofitClient
import com.cyvotix.validador.utils.DevicePreferences

import org.json.JSONArray

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import com.cyvotix.validador.data.remote.AuthApiService

class AuthViewModel(
    private val tokenManager: TokenManager,
    private val devicePreferences: DevicePreferences
) : ViewModel() {

    /**
     * True after a successful driver login; false after a rejected or failed request or after
     * logout.
     */
    private val _loginStatus = MutableLiveData<Boolean>()
    val loginStatus: LiveData<Boolean> get() = _loginStatus

    private val _companyLoginStatus = MutableLiveData<Boolean>()
    val companyLoginStatus: LiveData<Boolean> get() = _companyLoginStatus

    /**
     * Shared by both login flows, so the message alone does not tell an observer which flow
     * produced it.
     */
    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> get() = _errorMessage

    /**
     * nfc is sent as the credential and, on success, is also stored as the driver identifier.
     */
    fun login(nfc: String, context: Context) {
        val apiService = RetrofitClient.getInstance(context).create(AuthApiService::class.java)
        val authRequest = AuthRequest(nfc)

        apiService.login(authRequest).enqueue(object : Callback<AuthResponse> {
            override fun onResponse(call: Call<AuthResponse>, response: Response<AuthResponse>) {
                if (response.isSuccessful) {
                    val loginResponse = response.body()
                    if (loginResponse != null) {
                        // Salva token e identificador do motorista
                        tokenManager.saveToken(loginResponse.token, loginResponse.expiration)
                        tokenManager.saveDriverIdentifier(nfc)

                        // Extrai o id do motorista (claim "id") do token JWT e o persiste
                        val driverId = tokenManager.decodeJwtPayload(loginResponse.token)?.optString("id")
                        if (driverId != null) {
                            devicePreferences.driverLogged = driverId
                        }
                        _loginStatus.value = true
                    }
                } else {
                    handleErrorResponse(response)
                    _loginStatus.value = false
                }
            }

            override fun onFailure(call: Call<AuthResponse>, t: Throwable) {
                handleFailure(t)
                _loginStatus.value = false
            }
        })
    }

    fun companyLogin(login: String, password: String, context: Context) {
        val apiService = RetrofitClient.getInstance(context).create(AuthApiService::class.java)
        val authRequest = CompanyAuthRequest(login, password)

        apiService.companyLogin(authRequest).enqueue(object : Callback<AuthResponse> {
            override fun onResponse(call: Call<AuthResponse>, response: Response<AuthResponse>) {
                if (response.isSuccessful) {
                    val loginResponse = response.body()
                    if (loginResponse != null) {
                        // Unlike driver login, company login also stores the refresh token and its
                        // expiration.
                        tokenManager.saveCompanyToken(
                            loginResponse.token,
                            loginResponse.expiration,
                            loginResponse.refreshToken,
                            loginResponse.refreshTokenExpiration
                        )
                        _companyLoginStatus.value = true
                    }
                } else {
                    handleErrorResponse(response)
                    _companyLoginStatus.value = false
                }
            }

            override fun onFailure(call: Call<AuthResponse>, t: Throwable) {
                handleFailure(t)
                _companyLoginStatus.value = false
            }
        })
    }

    /**
     * Maps the HTTP status to a Portuguese message. For example, 403 falls to the else branch and
     * yields "Falha na autenticação. Código: 403". Only 400 reads the response body.
     */
    private fun handleErrorResponse(response: Response<AuthResponse>) {
        val message = when (response.code()) {
            400 -> parseBackendErrors(response) ?: "Motorista não identificado. Verifique os dados e tente novamente."
            401 -> "Credenciais inválidas. Por favor, verifique e tente novamente."
            429 -> "Muitas tentativas de login. Aguarde alguns minutos e tente novamente."
            500 -> "Erro no servidor. Tente novamente mais tarde."
            else -> "Falha na autenticação. Código: ${response.code()}"
        }
        _errorMessage.value = message
    }

    /**
     * Lê a lista JSON de mensagens de erro retornada pela API e as junta, uma por linha.
     */
    private fun parseBackendErrors(response: Response<AuthResponse>): String? {
        return try {
            // If there is no error body, this returns null, so the 400 fallback message is used.
            val errorBody = response.errorBody()?.string() ?: return null
            val json = JSONArray(errorBody)
            // An array ["a","b"] becomes "a\nb". An empty array gives a blank string and so null.
            // A body that is not a JSON array throws, which also gives null.
            val messages = (0 until json.length()).joinToString("\n") { json.getString(it) }
            messages.ifBlank { null }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The throwable is not inspected, so every transport failure gets the same message.
     */
    private fun handleFailure(t: Throwable) {
        _errorMessage.value = "Erro de conexão. Verifique sua internet e tente novamente."
    }

    /**
     * Emits false on the same stream as a failed login, so observers see logout and failure the
     * same way.
     */
    fun logout() {
        tokenManager.clearToken()
        _loginStatus.value = false
    }

    fun companyLogout() {
        tokenManager.clearCompanyToken()
        _companyLoginStatus.value = false
    }
}
