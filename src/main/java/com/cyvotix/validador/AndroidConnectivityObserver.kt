/*
 * Reports whether the active network advertises internet capability. It asks ConnectivityManager
 * again on every call and keeps no state of its own.
 */
package com.cyvotix.validador

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.cyvotix.validador.utils.workManager.ConnectivityObserver

/**
 * [ConnectivityObserver] sobre o ConnectivityManager: há rede ativa com acesso à internet.
 */
class AndroidConnectivityObserver(context: Context) : ConnectivityObserver {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun isNetworkAvailable(): Boolean {
        // With no active network, for example in airplane mode, this returns false straight away.
        val network = connectivityManager.activeNetwork ?: return false
        // The capability check runs on a network that may just have dropped. If
        // getNetworkCapabilities returns null, the safe call yields null, and null == true gives
        // false.
        return connectivityManager.getNetworkCapabilities(network)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }
}
