/*
 * Builds a sync diagnostics screen in code and fills it with pending-sync counts and a clock
 * report. On create and on every resume, refresh shows a placeholder, then in a lifecycle
 * coroutine asks the view model for the counts. It colors the banner by whether migration is
 * clear, writes the per-category counts and then rebuilds the clock text. The three text views are
 * only assigned in buildLayout, so buildLayout must run before any refresh.
 */
package com.cyvotix.validador.ui.screens.syncDiagnostics

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.cyvotix.validador.App
import com.cyvotix.validador.BaseActivity
import com.cyvotix.validador.ui.screens.settings.SettingsActivity
import com.cyvotix.validador.ui.viewmodel.PendingSyncCounts
import com.cyvotix.validador.ui.viewmodel.SyncDiagnosticsViewModel
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.clock.ClockDiagnosticsFormatter
import com.cyvotix.validador.utils.clock.ClockSkewSettings
import com.cyvotix.validador.utils.clock.ServerClock
import com.cyvotix.validador.utils.setupFullscreen
import kotlinx.coroutines.launch

/**
 * Tela de diagnostico tecnico de sincronizacao.
 *
 * Mostra ao operador:
 *   - viagens aguardando criacao no servidor
 *   - viagens encerradas aguardando confirmacao remota
 *   - check-ins aguardando confirmacao
 *   - banner verde/vermelho: "PRONTO PARA TROCA" / "NAO TROQUE ESTE DEVICE AINDA"
 */
class SyncDiagnosticsActivity : BaseActivity() {

    /**
     * Lazy, so the application cast and factory lookup happen only when viewModels first asks for
     * the factory.
     */
    private val factory by lazy { (application as App).viewModelFactory }
    private val viewModel: SyncDiagnosticsViewModel by viewModels { factory }

    /**
     * Assigned only in buildLayout. Reading any of these before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var statusBanner: TextView
    private lateinit var detailText: TextView
    private lateinit var clockText: TextView

    override fun onCreateBase(savedInstanceState: Bundle?) {
        setupFullscreen(this)
        setContentView(buildLayout())
        refresh()
    }

    /**
     * Refreshing here picks up counts that changed while another screen was in front. Each call
     * launches its own coroutine.
     */
    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun buildLayout(): LinearLayout {
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 96, 48, 48)
            gravity = Gravity.CENTER_HORIZONTAL
        }

        root.addView(TextView(this).apply {
            text = "Diagnóstico de Sincronização"
            textSize = 20f
            setPadding(0, 0, 0, 32)
        })

        statusBanner = TextView(this).apply {
            textSize = 18f
            setPadding(32, 32, 32, 32)
            gravity = Gravity.CENTER
        }
        root.addView(statusBanner, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ))

        detailText = TextView(this).apply {
            textSize = 14f
            setPadding(0, 32, 0, 32)
        }
        root.addView(detailText)

        clockText = TextView(this).apply {
            textSize = 14f
            setPadding(0, 0, 0, 32)
        }
        root.addView(clockText)

        root.addView(Button(this).apply {
            text = "Atualizar"
            setOnClickListener { refresh() }
        })
        root.addView(Button(this).apply {
            text = "Voltar"
            setOnClickListener {
                // Back opens SettingsActivity explicitly and finishes this screen instead of
                // relying on the back stack.
                startActivity(Intent(this@SyncDiagnosticsActivity, SettingsActivity::class.java))
                finish()
            }
        })

        return root
    }

    /**
     * The placeholder is set at once, so the banner shows "Calculando..." until the suspend call
     * returns. lifecycleScope cancels the coroutine when the activity is destroyed, so the views
     * are not written after that.
     */
    private fun refresh() {
        statusBanner.text = "Calculando..."
        lifecycleScope.launch {
            val counts: PendingSyncCounts = viewModel.getPendingCounts()

            // The green banner depends only on isClearForMigration. Otherwise counts.total is
            // shown exactly as the view model reports it.
            if (counts.isClearForMigration) {
                statusBanner.text = "PRONTO PARA TROCA\nPendências de sync = 0"
                statusBanner.setBackgroundColor(Color.parseColor("#2E7D32"))
                statusBanner.setTextColor(Color.WHITE)
            } else {
                statusBanner.text = "NÃO TROQUE ESTE DEVICE AINDA\n" +
                        "${counts.total} pendência(s) de sync"
                statusBanner.setBackgroundColor(Color.parseColor("#C62828"))
                statusBanner.setTextColor(Color.WHITE)
            }

            detailText.text = buildString {
                append("Viagens aguardando criação no servidor: ${counts.tripsNotCreated}\n")
                append("Viagens encerradas aguardando confirmação: ${counts.tripsNotClosedRemotely}\n")
                append("Check-ins aguardando confirmação: ${counts.checkinsPending}\n")
            }
            // Runs inside the coroutine after the counts are shown, so the clock report matches
            // the moment the counts arrived.
            refreshClock()
        }
    }

    private fun refreshClock() {
        val prefs = DevicePreferences.getInstance(this)
        // One elapsedRealtime reading goes to both ServerClock.current and the formatter, so the
        // server-time estimate and the report use the same instant. The device wall clock is read
        // separately for comparison.
        val elapsedRealtimeMs = SystemClock.elapsedRealtime()
        clockText.text = ClockDiagnosticsFormatter.format(
            sample = ServerClock.current(prefs, elapsedRealtimeMs),
            deviceWallClockMs = System.currentTimeMillis(),
            nowElapsedRealtime = elapsedRealtimeMs,
            maxSkewSeconds = ClockSkewSettings.maxSkewSeconds
        )
    }
}
