/*
 * Lets the user enter a client code, checks it, and looks up a base URL for it in TenantCatalog. A
 * text watcher strips invalid characters while typing, and the register button runs
 * validateClientCode and then registerClientCode. On a match, the code and URL are saved to
 * DevicePreferences, RetrofitClient is reset and MainActivity opens. Otherwise, a modal error
 * dialog is shown and the screen stays open.
 */
package com.cyvotix.validador.ui.screens.registerClientCode

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.cyvotix.validador.MainActivity
import com.cyvotix.validador.R
import com.cyvotix.validador.data.remote.RetrofitClient
import com.cyvotix.validador.data.remote.TenantCatalog
import com.cyvotix.validador.databinding.ActivityRegisterClientCodeBinding
import com.cyvotix.validador.utils.DevicePreferences

import com.cyvotix.validador.utils.setupFullscreen

/**
 * Activity para cadastro do código único do cliente
 *
 * Fluxo:
 * 1. Digita o código no campo de texto
 * 2. Código é validado (formato apenas lowercase, números e hífen)
 * 3. Código é resolvido no TenantCatalog e salvo no DevicePreferences
 * 4. Redireciona para a tela Principal
 */
class RegisterClientCodeActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRegisterClientCodeBinding
    private lateinit var devicePreferences: DevicePreferences
    /**
     * Holds the single open error dialog so a new one replaces the old and onDestroy can close it.
     */
    private var errorDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupFullscreen(this)

        binding = ActivityRegisterClientCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        devicePreferences = DevicePreferences.getInstance(this)

        setupViews()
    }

    private fun setupViews() {
        // Add text changed listener to clean input in real-time
        binding.clientCodeEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            // Calling setText from inside this callback fires the watcher again, but the cleaned
            // text then matches the regex, so the second pass skips the branch and does not loop.
            // For example, typing "Ab-1" leaves "b-1", because uppercase letters are dropped, not
            // lowercased.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val input = s?.toString() ?: ""

                // Allow only valid characters: a-z, 0-9, and hyphen
                if (input.isNotEmpty() && !input.matches(Regex("^[a-z0-9-]*$"))) {
                    // Remove invalid characters
                    val cleaned = input.replace(Regex("[^a-z0-9-]"), "")
                    binding.clientCodeEditText.setText(cleaned)
                    // setText moves the cursor back to the start, so it is put after the last
                    // character.
                    binding.clientCodeEditText.setSelection(cleaned.length)
                }

                // Hide error when user starts typing
                hideError()
            }
        })

        binding.registerButton.setOnClickListener {
            val clientCode = binding.clientCodeEditText.text.toString().trim()

            if (validateClientCode(clientCode)) {
                // The loading state is turned off again inside registerClientCode, which resolves
                // the code synchronously.
                setLoadingState(true)
                registerClientCode(clientCode)
            }
        }
    }

    private fun setLoadingState(isLoading: Boolean) {
        binding.clientCodeEditText.isEnabled = !isLoading
        binding.registerButton.isEnabled = !isLoading

        if (isLoading) {
            binding.progressBar.visibility = View.VISIBLE
            // The button's label is blanked while the progress bar is visible and is restored to
            // "Enviar" afterwards.
            binding.registerButton.text = ""
        } else {
            binding.progressBar.visibility = View.GONE
            binding.registerButton.text = "Enviar"
        }
    }

    private fun validateClientCode(clientCode: String): Boolean {
        // Checks run in order and the first failure wins, so "A" gets the too-short message before
        // the character check.
        return when {
            clientCode.isEmpty() -> {
                showError("Por favor, insira o código do cliente")
                false
            }
            clientCode.length < 2 -> {
                showError("Código muito curto (mínimo 2 caracteres)")
                false
            }
            !clientCode.matches(Regex("^[a-z0-9-]*$")) -> {
                showError("Use apenas letras minúsculas, números e hífen")
                false
            }
            else -> {
                hideError()
                true
            }
        }
    }

    private fun showError(message: String) {
        binding.clientCodeInputLayout.text = message
        binding.clientCodeInputLayout.visibility = View.VISIBLE
    }

    private fun hideError() {
        binding.clientCodeInputLayout.visibility = View.GONE
    }

    private fun showErrorDialog(message: String) {
        // Dismiss existing dialog if any
        errorDialog?.dismiss()

        // The view is inflated without a parent because the dialog supplies its own container.
        val dialogView = layoutInflater.inflate(R.layout.error_dialog, null)
        dialogView.findViewById<TextView>(R.id.tvErrorMessage).text = message

        // The dialog cannot be cancelled, so only the btnOk listener below closes it.
        errorDialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .setCancelable(false)
            .create()

        dialogView.findViewById<View>(R.id.btnOk).setOnClickListener {
            errorDialog?.dismiss()
        }

        errorDialog?.show()
    }

    private fun registerClientCode(clientCode: String) {
        // The lowercase code is both the lookup key and the value stored, and a null result means
        // the catalog has no entry for it.
        val codeLower = clientCode.trim().lowercase()
        val resolvedBaseUrl = TenantCatalog.resolve(codeLower)

        // Loading is cleared before branching so the input is usable again after a failed lookup.
        setLoadingState(false)

        if (resolvedBaseUrl != null) {
            devicePreferences.clientCode = codeLower
            devicePreferences.apiBaseUrl = resolvedBaseUrl
            // Reset runs only after both preferences are written.
            RetrofitClient.reset()

            Toast.makeText(this, "Código cadastrado com sucesso!", Toast.LENGTH_SHORT).show()

            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            // Finishing removes this screen from the back stack, so Back from MainActivity does
            // not return here.
            finish()
        } else {
            showErrorDialog("Valor inválido")
        }
    }

    override fun onDestroy() {
        // Dismissing the dialog before the activity is destroyed avoids leaking its window.
        errorDialog?.dismiss()
        super.onDestroy()
    }
}
