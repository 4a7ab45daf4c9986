/*
 * Runs the company sign-in screen. It checks that both fields are filled, shows a progress state
 * and hands the credentials to AuthViewModel, then reacts to two observed streams.
 * companyLoginStatus ends the loading state and, when true, opens MainActivity and closes this
 * screen. errorMessage fills the error label. The button stays disabled while a request is
 * pending, so a second tap cannot start a parallel login.
 */
package com.cyvotix.validador.ui.screens.companyLogin

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.cyvotix.validador.MainActivity
import com.cyvotix.validador.data.local.TokenManager
import com.cyvotix.validador.databinding.ActivityCompanyLoginBinding
import com.cyvotix.validador.ui.viewmodel.AuthViewModel
import com.cyvotix.validador.ui.viewmodel.AuthViewModelFactory
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.setupFullscreen

/**
 * Login da empresa (login + senha); [AuthViewModel.companyLogin] grava o token da empresa.
 */
class CompanyLoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCompanyLoginBinding

    /**
     * The factory runs on first access, which here is the observe call in onCreate. After a
     * configuration change, viewModels returns the same AuthViewModel instance.
     */
    private val authViewModel: AuthViewModel by viewModels {
        AuthViewModelFactory(TokenManager(this), DevicePreferences.getInstance(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupFullscreen(this)
        binding = ActivityCompanyLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tvError.visibility = View.GONE
        setLoading(false)

        binding.btnLogin.setOnClickListener {
            // The login is trimmed but the password is kept as typed, so leading or trailing
            // spaces stay part of the password.
            val login = binding.etLogin.text.toString().trim()
            val password = binding.etPassword.text.toString()
            if (login.isEmpty() || password.isEmpty()) {
                showError("Informe login e senha.")
                return@setOnClickListener
            }
            binding.tvError.visibility = View.GONE
            setLoading(true)
            // The Activity is passed as the context the ViewModel uses for the request.
            authViewModel.companyLogin(login, password, this)
        }

        // A false status only ends the loading state. The failure text arrives separately through
        // errorMessage.
        authViewModel.companyLoginStatus.observe(this) { logged ->
            setLoading(false)
            if (logged) {
                startActivity(Intent(this, MainActivity::class.java))
                // finish() removes this screen from the back stack, so Back from MainActivity does
                // not return to the login form.
                finish()
            }
        }
        authViewModel.errorMessage.observe(this) { showError(it) }
    }

    private fun showError(message: String) {
        binding.tvError.text = message
        binding.tvError.visibility = View.VISIBLE
    }

    private fun setLoading(loading: Boolean) {
        binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        // Disabling the button while loading is what stops repeated submissions. It is enabled
        // again only when a status arrives.
        binding.btnLogin.isEnabled = !loading
    }
}
