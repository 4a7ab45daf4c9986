/*
 * Checks a company code against the server asynchronously and stores it as the device's client
 * code only when the server answers true. Every outcome goes to one callback as (success,
 * message). The message is null on success; otherwise it is a Portuguese text chosen from the HTTP
 * status or the network error.
 */
package com.cyvotix.validador.data.services

import com.cyvotix.validador.data.remote.CompanyApiService
import com.cyvotix.validador.utils.DevicePreferences
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CompanyService(
    private val apiService: CompanyApiService,
    private val devicePreferences: DevicePreferences
) {
    fun validateAndSaveCompanyHeader(companyHeader: String, callback: (Boolean, String?) -> Unit) {
        apiService.checkCompany(companyHeader).enqueue(object : Callback<Boolean> {
            override fun onResponse(call: Call<Boolean>, response: Response<Boolean>) {
                when {
                    // A successful response whose body is false or null falls through to the later
                    // branches, so a status of 200 reports the generic error with code 200.
                    response.isSuccessful && response.body() == true -> {
                        devicePreferences.clientCode = companyHeader
                        callback(true, null)
                    }
                    response.code() == 404 -> {
                        callback(false, "Código não encontrado. Verifique e tente novamente.")
                    }
                    response.code() in 500..599 -> {
                        callback(false, "Problemas no servidor. Tente novamente mais tarde.")
                    }
                    else -> {
                        callback(false, "Erro ao validar o código (${response.code()})")
                    }
                }
            }

            // Timeouts and unknown hosts get their own messages. Any other throwable shows its
            // message, or a fallback text when the message is null.
            override fun onFailure(call: Call<Boolean>, t: Throwable) {
                val errorMsg = when (t) {
                    is SocketTimeoutException -> "Tempo de conexão esgotado. Verifique sua internet"
                    is UnknownHostException -> "Sem conexão com a internet"
                    else -> "Falha na conexão: ${t.message ?: "Erro desconhecido"}"
                }
                callback(false, errorMsg)
            }
        })
    }
}
