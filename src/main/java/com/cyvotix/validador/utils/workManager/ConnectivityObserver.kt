/*
 * Lets callers ask whether a network connection is currently available.
 */
package com.cyvotix.validador.utils.workManager

interface ConnectivityObserver {

    fun isNetworkAvailable() : Boolean
}
