/*
 * Shows a settings menu as a vertical list and opens the screen tied to the tapped entry.
 * onCreateBase inflates the layout first, then wires up the list and the back button, since both
 * look up views that exist only after setContentView. Each entry's destination class is launched
 * with a plain Intent, and entries without a destination ignore taps. The back button opens
 * HomeActivity and closes this screen.
 */
package com.cyvotix.validador.ui.screens.settings

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvotix.validador.BaseActivity
import com.cyvotix.validador.R
import com.cyvotix.validador.ui.adapter.SettingsAdapter
import com.cyvotix.validador.ui.screens.home.HomeActivity
import com.cyvotix.validador.ui.screens.settings.bleReader.BleReaderActivity
import com.cyvotix.validador.ui.screens.settings.facialSettings.FacialSettings
import com.cyvotix.validador.ui.screens.settings.validatorConfig.ValidatorConfigActivity
import com.cyvotix.validador.ui.screens.syncDiagnostics.SyncDiagnosticsActivity
import com.cyvotix.validador.utils.setupFullscreen

class SettingsActivity : BaseActivity() {

    override fun onCreateBase(savedInstanceState: Bundle?) {

        // Must run before the findViewById calls in the setup methods, which would otherwise find
        // no views.
        setContentView(R.layout.activity_settings)
        setupFullscreen()

        setupSettingsList()
        setupBackButton()
    }

    private fun setupSettingsList() {
        // Entries reach SettingsAdapter in this order; adding a screen means adding a SettingItem
        // with its destination class here.
        val settingsList = listOf(
            SettingItem(
                id = 1,
                title = getString(R.string.facetoken_settings),
                description = getString(R.string.facetoken_description),
                destination = FacialSettings::class.java
            ),
            // Diagnostico de sincronizacao do device, para a equipe de suporte
            // antes de trocar/desativar equipamento.
            SettingItem(
                id = 1,
                title = "Diagnóstico de Sincronização",
                description = "Confere pendências de sync neste device — use antes de trocar/desativar um device na migração de frota.",
                destination = SyncDiagnosticsActivity::class.java
            ),
            // Configurações do Validador (PIN 6 dígitos) — modo update,
            // volume e teste de mensagens do equipamento.
            SettingItem(
                id = 1,
                title = "Configurações do Validador",
                description = "Modo update, volume e teste de mensagens do equipamento. Acesso da equipe de suporte (PIN de 6 dígitos).",
                destination = ValidatorConfigActivity::class.java
            ),
            // Leitor BLE (EVOT RFID) — conectar o leitor de cartões e testar leituras.
            SettingItem(
                id = 1,
                title = "Leitor BLE (EVOT RFID)",
                description = "Conectar o celular ao leitor de cartões via Bluetooth e testar leituras.",
                destination = BleReaderActivity::class.java
            ),
        )

        val recyclerView = findViewById<RecyclerView>(R.id.settingsRecyclerView)
        // LinearLayoutManager with its default orientation lays the entries out in a single
        // vertical column.
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The callback skips items whose destination is null; otherwise it starts that Activity
        // without finishing this one, so going back from there returns to this list.
        recyclerView.adapter = SettingsAdapter(settingsList) { setting ->
            setting.destination?.let { destination ->
                startActivity(Intent(this, destination))
            }
        }
    }

    private fun setupBackButton() {
        findViewById<ImageButton>(R.id.backButton)
            .setOnClickListener {
                navigateToHomeActivity()
            }
    }

    private fun navigateToHomeActivity() {
        // Launches HomeActivity with a plain Intent, and finish() then removes this screen so it
        // is not left underneath Home in the back stack.
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }
}
