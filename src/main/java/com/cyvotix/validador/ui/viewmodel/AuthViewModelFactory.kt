/*
 * Builds AuthViewModel for ViewModelProvider and passes in the TokenManager and DevicePreferences
 * this factory was constructed with. Requests for any unrelated class throw
 * IllegalArgumentException.
 */
package com.cyvotix.validador.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cyvotix.validador.data.local.TokenManager
import com.cyvotix.validador.utils.DevicePreferences

class AuthViewModelFactory(
    private val tokenManager: TokenManager,
    private val devicePreferences: DevicePreferences
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(AuthViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return AuthViewModel(tokenManager, devicePreferences) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
