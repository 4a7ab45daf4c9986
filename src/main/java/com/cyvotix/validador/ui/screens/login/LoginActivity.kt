/*
 * Runs the driver sign-in screen on top of BaseActivity, whose onCreateBase hook builds the UI.
 * The screen starts with only the driver button visible. Tapping it reveals the identifier field,
 * and Cancel hides and clears it again. Submitting a non-empty, trimmed identifier shows the
 * waiting panel and calls AuthViewModel.login, whose two observed streams end the wait and either
 * open MainActivity or show the error. The network, location and battery monitors feed the status
 * bar; they start in onResume and stop in onPause, so they run only while the screen is in front.
 */
package com.cyvotix.validador.ui.screens.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import com.cyvotix.validador.App
import com.cyvotix.validador.BaseActivity
import com.cyvotix.validador.BuildConfig
import com.cyvotix.validador.MainActivity
import com.cyvotix.validador.data.local.TokenManager
import com.cyvotix.validador.databinding.ActivityLoginBinding
import com.cyvotix.validador.ui.viewmodel.AuthViewModel
import com.cyvotix.validador.ui.viewmodel.AuthViewModelFactory
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.setupFullscreen
import com.cyvotix.validador.utils.status.BatteryMonitor
import com.cyvotix.validador.utils.status.LocationStatusMonitor
import com.cyvotix.validador.utils.status.NetworkMonitor
import com.cyvotix.validador.utils.status.StatusIndicatorsBinder

/**
 * Login do motorista: o identificador digitado (cartão ou CPF) vai para
 * [AuthViewModel.login]; com sucesso volta ao roteamento da [MainActivity].
 *
 * BaseActivity reconhece esta tela pelo nome simples "LoginActivity".
 */
class LoginActivity : BaseActivity() {

    private lateinit var binding: ActivityLoginBinding

    private val authViewModel: AuthViewModel by viewModels {
        AuthViewModelFactory(TokenManager(this), DevicePreferences.getInstance(this))
    }

    /**
     * Each monitor is lazy, so it is created on first use, which is the bind call in onCreateBase,
     * with this Activity as its context.
     */
    private val networkMonitor by lazy { NetworkMonitor(this) }
    private val locationMonitor by lazy { LocationStatusMonitor(this) }
    private val batteryMonitor by lazy { BatteryMonitor(this) }

    override fun onCreateBase(savedInstanceState: Bundle?) {
        setupFullscreen()
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Connects the three monitors, and the BLE reader client when it is enabled, to the shared
        // status bar. The monitors produce updates only after start() in onResume.
        StatusIndicatorsBinder.bind(
            this, binding.statusIndicators.root, networkMonitor, locationMonitor, batteryMonitor,
            (application as App).bleReaderClientIfEnabled
        )

        binding.tvVersion.text = "v${BuildConfig.VERSION_NAME}"
        // clientCode can be null on a device not yet set up. orEmpty leaves the badge blank
        // instead of printing "null".
        binding.tvTenantBadge.text = DevicePreferences.getInstance(this).clientCode.orEmpty()
        binding.tvError.visibility = View.GONE
        // In the initial state the identifier entry is hidden and no spinner shows.
        showIdentifierEntry(false)
        setLoading(false)

        binding.btnDriverLogin.setOnClickListener { showIdentifierEntry(true) }
        binding.btnCpfCancel.setOnClickListener { showIdentifierEntry(false) }
        binding.btnCpfLogin.setOnClickListener { submit() }

        authViewModel.loginStatus.observe(this) { logged ->
            setLoading(false)
            if (logged) {
                // MainActivity decides the next screen (initial load on first access, else journey).
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
        // Set before loginStatus on failure, so the text is already there when loading ends.
        authViewModel.errorMessage.observe(this) { message ->
            binding.tvError.text = message
            binding.tvError.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // These start calls pair one-to-one with the stop calls in onPause, so no monitor keeps
        // running while the screen is hidden.
        networkMonitor.start(); locationMonitor.start(); batteryMonitor.start()
    }

    override fun onPause() {
        super.onPause()
        networkMonitor.stop(); locationMonitor.stop(); batteryMonitor.stop()
    }

    private fun submit() {
        // Surrounding spaces are removed, so an entry of only spaces counts as empty and is
        // rejected without calling the ViewModel.
        val identifier = binding.etCpf.text.toString().trim()
        if (identifier.isEmpty()) {
            binding.tvError.text = "Informe o identificador do motorista."
            binding.tvError.visibility = View.VISIBLE
            return
        }
        binding.tvError.visibility = View.GONE
        setLoading(true)
        authViewModel.login(identifier, this)
    }

    private fun showIdentifierEntry(show: Boolean) {
        binding.cpfContainer.visibility = if (show) View.VISIBLE else View.GONE
        binding.btnDriverLogin.visibility = if (show) View.GONE else View.VISIBLE
        // Hiding also clears the field, so an identifier that was cancelled is not left for the
        // next attempt.
        if (!show) binding.etCpf.text.clear()
    }

    private fun setLoading(loading: Boolean) {
        binding.waitingContainer.visibility = if (loading) View.VISIBLE else View.GONE
        // The hint is rewritten on every call, even when hiding, so it always reads
        // "Autenticando..." whenever the panel appears.
        binding.tvWaitingHint.text = "Autenticando..."
        binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        // Both entry buttons are locked while waiting. The driver button is already hidden during
        // entry, so nothing can restart the flow mid-request.
        binding.btnCpfLogin.isEnabled = !loading
        binding.btnCpfCancel.isEnabled = !loading
    }
}
