/*
 * Shows a read-only, list-style grid of today's scheduled trips for the active journey's vehicle,
 * each with its local departure time, line title, a next-trip hint and a state badge. loadGrid
 * runs in lifecycleScope when the screen is created, on every resume and on each refresh tap. It
 * reads the active journey, the day's schedule, a tolerance setting and the local trip table, and
 * hands them to ScheduleGridPolicy.build to work out states. renderItems then swaps in a new
 * adapter. The status monitors run only between onResume and onPause.
 */
package com.cyvotix.validador.ui.screens.schedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvotix.validador.App
import com.cyvotix.validador.BaseActivity
import com.cyvotix.validador.R
import com.cyvotix.validador.data.repository.CompanySettingsRepository
import com.cyvotix.validador.data.repository.JourneyRepository
import com.cyvotix.validador.data.repository.ScheduledTripLocalRepository
import com.cyvotix.validador.data.services.ScheduleVariantResolutionService
import com.cyvotix.validador.utils.DateTimeHelper
import com.cyvotix.validador.utils.setupFullscreen
import com.cyvotix.validador.utils.status.BatteryMonitor
import com.cyvotix.validador.utils.status.LocationStatusMonitor
import com.cyvotix.validador.utils.status.NetworkMonitor
import com.cyvotix.validador.utils.status.StatusIndicatorsBinder
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

/**
 * Tela da grade do dia.
 *
 * Mostra, de forma somente leitura, as viagens programadas do veículo da jornada ativa
 * para a data local, destacando a próxima viagem e o estado de cada uma.
 */
class ScheduleGridActivity : BaseActivity() {

    private lateinit var rvGrid: RecyclerView
    private lateinit var tvEmpty: TextView
    private lateinit var tvSubtitle: TextView

    /**
     * Lazy, so each monitor is created the first time StatusIndicatorsBinder.bind touches it;
     * start and stop in onResume and onPause then reuse that same instance.
     */
    private val networkMonitor by lazy { NetworkMonitor(this) }
    private val locationMonitor by lazy { LocationStatusMonitor(this) }
    private val batteryMonitor by lazy { BatteryMonitor(this) }

    override fun onCreateBase(savedInstanceState: Bundle?) {
        setupFullscreen(this)
        setContentView(R.layout.activity_schedule_grid)

        StatusIndicatorsBinder.bind(
            this, findViewById(R.id.statusIndicators),
            networkMonitor, locationMonitor, batteryMonitor,
            (application as App).bleReaderClientIfEnabled
        )

        rvGrid = findViewById(R.id.rvGrid)
        tvEmpty = findViewById(R.id.tvEmpty)
        tvSubtitle = findViewById(R.id.tvSubtitle)
        rvGrid.layoutManager = LinearLayoutManager(this)

        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        // loadGrid only reads the local database, so the reload right after triggering sync shows
        // whatever is stored at that moment.
        findViewById<View>(R.id.btnRefresh).setOnClickListener {
            (application as App).syncService.triggerImmediateSync()
            Toast.makeText(this, "Sincronizando a grade...", Toast.LENGTH_SHORT).show()
            loadGrid()
        }

        loadGrid()
    }

    override fun onResume() {
        super.onResume()
        networkMonitor.start(); locationMonitor.start(); batteryMonitor.start()
        // Runs after onCreate's load as well, so the next-trip choice and the past/future states
        // are recomputed against the current time whenever the screen comes back.
        loadGrid() // atualiza o destaque da próxima viagem a cada volta
    }

    override fun onPause() {
        super.onPause()
        networkMonitor.stop(); locationMonitor.stop(); batteryMonitor.stop()
    }

    private fun loadGrid() {
        lifecycleScope.launch {
            val db = (application as App).database
            // With no active journey, the subtitle is cleared and an empty list is rendered, which
            // makes tvEmpty visible.
            val journey = JourneyRepository(db.journeyDao()).getActiveJourney()
                ?: run {
                    tvSubtitle.text = ""
                    renderItems(emptyList())
                    return@launch
                }

            val nowUtc = DateTimeHelper.getCurrentIsoUtcDateTime()
            // Today's date comes from the same UTC-to-local conversion used below on closed trips,
            // so both sides of the date comparison agree.
            val today = ScheduleVariantResolutionService.toLocalDate(nowUtc)
            tvSubtitle.text = "Veículo ${journey.vehicleIdentifier ?: "#${journey.vehicleId}"} — $today"

            val scheduleRepo = ScheduledTripLocalRepository(db.scheduledTripLocalDao())
            val settings = CompanySettingsRepository(db.companySettingDao())
            // This tolerance in minutes is passed through to getNextScheduledTrip, which uses it
            // when choosing the next trip relative to nowUtc.
            val toleranceMin = settings.getInt("journey.preselectToleranceMinutes").toLong()

            val trips = scheduleRepo.getForVehicleDay(journey.vehicleId, today)
            val next = scheduleRepo.getNextScheduledTrip(
                journey.vehicleId, today, nowUtc, toleranceMin
            )

            // Viagem em curso (ainda não encerrada).
            val tripDao = db.tripDao()
            val currentTrip = tripDao.getCurrentTrip()

            // Linhas já realizadas hoje, derivadas das viagens locais encerradas
            // (lineId/lineHourId).
            val currentLineKey = currentTrip?.let { ct -> ct.lineId?.let { it.toLong() to ct.lineHourId?.toLong() } }
            // Closed trips whose startTripGmt is null map to null, which never equals today, so
            // they are dropped.
            val closed = tripDao.getClosedTrips()
                .filter { t ->
                    t.startTripGmt?.let { ScheduleVariantResolutionService.toLocalDate(it) } == today
                }
            // Collecting into a Set means two closed trips on the same line and hour yield a
            // single key. Trips without a lineId are skipped.
            val closedLineKeys: Set<Pair<Long, Long?>> = closed
                .mapNotNull { t -> t.lineId?.let { it.toLong() to t.lineHourId?.toLong() } }
                .toSet()

            // The policy decides each trip's TripState and marks the trip whose id equals nextId
            // as the next one.
            val items = ScheduleGridPolicy.build(
                trips = trips,
                nextId = next?.id,
                currentTripKey = currentLineKey,
                realizedKeys = closedLineKeys,
                nowUtcIso = nowUtc
            )
            renderItems(items)
        }
    }

    private fun renderItems(items: List<ScheduleGridPolicy.GridItem>) {
        tvEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        // Each load builds a new adapter instead of updating the old one, so the whole list is
        // rebound.
        rvGrid.adapter = ScheduleGridAdapter(items)
    }

    private class ScheduleGridAdapter(
        private val items: List<ScheduleGridPolicy.GridItem>,
    ) : RecyclerView.Adapter<ScheduleGridAdapter.Holder>() {

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val tvDeparture: TextView = view.findViewById(R.id.tvDeparture)
            val tvLineTitle: TextView = view.findViewById(R.id.tvLineTitle)
            val tvNextHint: TextView = view.findViewById(R.id.tvNextHint)
            val tvState: TextView = view.findViewById(R.id.tvState)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_schedule_grid, parent, false)
            return Holder(view)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]

            holder.tvDeparture.text = formatLocalTime(item.trip.scheduledDepartureUtc)
            holder.tvLineTitle.text = item.trip.lineTitle ?: "Linha #${item.trip.lineId}"
            holder.tvNextHint.visibility = if (item.isNext) View.VISIBLE else View.GONE

            // Viagens passadas ficam apagadas; a próxima fica sempre em destaque.
            val faded = item.state == ScheduleGridPolicy.TripState.PASSADA
            // The next trip stays at full opacity even if its state is PASSADA. Only other past
            // trips are dimmed to 0.45.
            holder.itemView.alpha = when {
                item.isNext -> 1.0f
                faded -> 0.45f
                else -> 1.0f
            }

            // Holders are recycled, so FUTURA and PASSADA must hide tvState explicitly, or a badge
            // from an earlier binding would stay visible.
            when (item.state) {
                ScheduleGridPolicy.TripState.EM_CURSO -> badge(holder, "EM CURSO", R.color.secondary)
                ScheduleGridPolicy.TripState.REALIZADA -> badge(holder, "REALIZADA", R.color.ok_green)
                ScheduleGridPolicy.TripState.FUTURA,
                ScheduleGridPolicy.TripState.PASSADA -> holder.tvState.visibility = View.GONE
            }
        }

        private fun badge(holder: Holder, text: String, colorRes: Int) {
            holder.tvState.text = text
            holder.tvState.visibility = View.VISIBLE
            holder.tvState.setBackgroundColor(
                ContextCompat.getColor(holder.itemView.context, colorRes)
            )
        }

        /** Formata o horário da viagem no fuso local. */
        private fun formatLocalTime(departureUtc: String): String = try {
            // Converts the UTC instant to the device's zone. For example, a value at 15:30Z shows
            // as 12:30 in a UTC−03:00 zone.
            Instant.parse(departureUtc)
                .atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("HH:mm"))
        } catch (_: Exception) {
            // If parsing fails, the first five characters after the first 'T' are shown. If there
            // is no 'T', substringAfter returns the whole string, so its first five characters are
            // shown.
            departureUtc.substringAfter('T').take(5)
        }
    }
}
