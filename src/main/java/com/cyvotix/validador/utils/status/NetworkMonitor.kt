/*
 * Keeps a StateFlow saying whether the device has internet access, seeded from
 * AndroidConnectivityObserver when built and then kept current by a default-network callback.
 * start() re-reads the state and registers the callback; stop() unregisters it.
 */
package com.cyvotix.validador.utils.status

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.cyvotix.validador.AndroidConnectivityObserver
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Observa se ha rede com acesso a internet.
 */
class NetworkMonitor(context: Context) {

    private val appContext = context.applicationContext
    private val connectivityManager =
        appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val observer = AndroidConnectivityObserver(appContext)

    /**
     * Read synchronously at construction, so available holds a value before start().
     */
    private val _available = MutableStateFlow(observer.isNetworkAvailable())
    val available: StateFlow<Boolean> = _available

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            _available.value = observer.isNetworkAvailable()
        }

        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            // Capability changes take the INTERNET flag straight from the capabilities, while
            // onAvailable asks the observer again.
            _available.value = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }

        override fun onLost(network: Network) {
            // A lost default network reads as offline until a later callback reports otherwise.
            _available.value = false
        }
    }

    fun start() {
        // Re-reading here covers changes made between construction and registration.
        _available.value = observer.isNetworkAvailable()
        // A registration failure is swallowed, and available keeps the last read value.
        try {
            connectivityManager.registerDefaultNetworkCallback(callback)
        } catch (_: Exception) {
        }
    }

    fun stop() {
        try {
            connectivityManager.unregisterNetworkCallback(callback)
        } catch (_: Exception) {
        }
    }
}
