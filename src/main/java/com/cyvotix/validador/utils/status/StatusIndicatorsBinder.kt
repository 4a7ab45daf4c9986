/*
 * Shows live device status on a shared status bar: network, location, card-reader BLE link and
 * battery. Each status stream is collected in its own coroutine on the activity's lifecycleScope
 * and drawn onto icons found in the container. When the reader is not connected, its icon group
 * becomes a tappable control. Tapping it confirms and then starts a reconnect. A theme button, if
 * the layout has one, switches between light and dark night modes and saves the choice.
 */
package com.cyvotix.validador.utils.status

import android.content.res.Configuration
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope
import com.cyvotix.validador.R
import com.cyvotix.validador.ui.widget.EvotDialogs
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.ble.EvotBleReaderClient
import kotlinx.coroutines.launch

/**
 * Binds the four device-status icons of a status indicator container and
 * provides the BLE-reconnect affordance applied whenever the card reader
 * is dropped.
 */
object StatusIndicatorsBinder {

    /**
     * Binds the four icons present in the container. Collectors are tied to
     * [AppCompatActivity.lifecycleScope] so they don't outlive the activity.
     */
    fun bind(
        activity: AppCompatActivity,
        container: View,
        networkMonitor: NetworkMonitor,
        locationMonitor: LocationStatusMonitor,
        batteryMonitor: BatteryMonitor,
        bleReaderClient: EvotBleReaderClient?,
    ) {
        // Any of these lookups returns null when the container has no view with that id.
        val imgNetwork = container.findViewById<ImageView>(R.id.imgNetwork)
        val imgGps = container.findViewById<ImageView>(R.id.imgGps)
        val imgBle = container.findViewById<ImageView>(R.id.imgBle)
        val imgBattery = container.findViewById<ImageView>(R.id.imgBattery)
        val imgBatteryBolt = container.findViewById<View>(R.id.imgBatteryBolt)
        val tvBatteryPercent = container.findViewById<TextView>(R.id.tvBatteryPercent)

        // Each launch is an independent collector that runs until lifecycleScope is cancelled, so
        // binding the same activity twice doubles the collectors.
        activity.lifecycleScope.launch {
            networkMonitor.available.collect { available ->
                StatusIndicatorViews.applyStatus(imgNetwork, available)
            }
        }
        activity.lifecycleScope.launch {
            locationMonitor.enabled.collect { enabled ->
                StatusIndicatorViews.applyStatus(imgGps, enabled)
            }
        }
        val bleGroup = container.findViewById<View>(R.id.bleStatusGroup)
        // A null client means no reader is in use, so both the group and the icon are hidden and
        // no BLE collector starts.
        if (bleReaderClient == null) {
            bleGroup?.visibility = View.GONE
            imgBle?.visibility = View.GONE
        } else {
            activity.lifecycleScope.launch {
                bleReaderClient.state.collect { state ->
                    val connected = state == EvotBleReaderClient.ConnectionState.CONNECTED
                    StatusIndicatorViews.applyStatus(imgBle, connected)
                    // Runs on every state emission, so the affordance is reset each time the state
                    // changes.
                    applyBleReconnectAffordance(activity, bleGroup, bleReaderClient, connected)
                }
            }
        }
        activity.lifecycleScope.launch {
            batteryMonitor.status.collect { status ->
                StatusIndicatorViews.applyBattery(imgBattery, imgBatteryBolt, tvBatteryPercent, status)
            }
        }
        bindThemeToggle(activity, container)
    }

    /** Present while disconnected, absent while connected */
    private fun applyBleReconnectAffordance(
        activity: AppCompatActivity,
        bleGroup: View?,
        bleReaderClient: EvotBleReaderClient,
        connected: Boolean,
    ) {
        if (bleGroup == null) return
        if (connected) {
            // setOnClickListener makes a view clickable even when given null, so isClickable is
            // cleared after it, not before.
            bleGroup.setOnClickListener(null)
            bleGroup.isClickable = false
            bleGroup.background = null
        } else {
            bleGroup.isClickable = true
            val value = TypedValue()
            // resolveRefs is true, so resourceId holds the theme's borderless ripple drawable and
            // not an attribute reference.
            activity.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true)
            bleGroup.setBackgroundResource(value.resourceId)
            bleGroup.setOnClickListener { promptReconnect(activity, bleReaderClient) }
        }
    }

    private fun promptReconnect(activity: AppCompatActivity, bleReaderClient: EvotBleReaderClient) {
        // The connect call runs in lifecycleScope, so it is cancelled if the activity is destroyed
        // mid-connect.
        EvotDialogs.confirm(
            context = activity,
            title = "Leitor desconectado",
            message = "Deseja conectar ao leitor de cartões agora?",
            positiveText = "Conectar",
            kind = EvotDialogs.Kind.NEUTRAL,
            onPositive = { activity.lifecycleScope.launch { bleReaderClient.connect() } },
        )
    }

    private fun bindThemeToggle(activity: AppCompatActivity, container: View) {
        val button = container.findViewById<ImageButton>(R.id.btnThemeToggle) ?: return
        // Infix 'and' binds tighter than '==', so this reads as (uiMode and mask) == NIGHT_YES.
        val isDark = activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES
        // Show the destination theme's icon so the button previews its own action.
        button.setImageResource(
            if (isDark) R.drawable.ic_theme_sun else R.drawable.ic_theme_moon,
        )
        // isDark is captured at bind time. If the device is dark, the sun icon shows and a tap
        // requests MODE_NIGHT_NO.
        button.setOnClickListener {
            val nightMode = if (isDark) AppCompatDelegate.MODE_NIGHT_NO else AppCompatDelegate.MODE_NIGHT_YES
            // The mode is saved before it is applied, so the stored preference is already updated
            // when AppCompat recreates the activity.
            DevicePreferences.getInstance(activity).nightMode = nightMode
            AppCompatDelegate.setDefaultNightMode(nightMode)
        }
    }
}
