package com.cyvotix.validador.utils.ota

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import android.util.Log
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.OkHttpClient

/**
 * Conecta o aparelho na rede Wi-Fi local (SoftAP) do leitor para a atualização local.
 * A rede do equipamento não tem internet; o `NetworkRequest` com
 * `removeCapability(NET_CAPABILITY_INTERNET)` pede a rede mesmo assim.
 *
 * Exige Android 10 ou superior; abaixo disso resta o procedimento manual (conectar na
 * rede do leitor e enviar o arquivo).
 */
class ReaderSoftApConnector(private val context: Context) {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Holds the registered callback until release(). While it stays registered the app keeps the
     * SoftAP network, so every successful connect must be followed by release().
     */
    private var callback: ConnectivityManager.NetworkCallback? = null

    /**
     * Sessão de rede de um leitor: o [network] obtido e um [OkHttpClient] vinculado
     * a ele. Tudo que falar com o SoftAP do leitor usa o cliente desta sessão.
     */
    class Session(val network: Network, val client: OkHttpClient)

    /**
     * Aguarda e conecta na rede SoftAP do leitor.
     *
     * @param mac, model, firmware usados para montar o SSID da rede.
     * @param timeoutMs tempo máximo para o aparelho oferecer a rede.
     * @return [Session] com a rede e o cliente vinculado, ou falha.
     */
    suspend fun connect(
        mac: String,
        model: String? = null,
        firmware: String? = null,
        timeoutMs: Long = ReaderOtaCatalog.SOFT_AP_TIMEOUT_MS,
    ): Result<Session> {
        if (!isSupported()) {
            return Result.failure(
                UnsupportedOperationException(
                    "A atualização pelo app exige Android 10 ou superior. " +
                        "Neste aparelho, use o procedimento manual (conectar na rede do leitor e enviar o arquivo).",
                )
            )
        }
        /**
         * The SSID must match the reader's network exactly, or the request ends in onUnavailable.
         */
        val ssid = ReaderOtaCatalog.ssidFor(mac, model, firmware)
        Log.i(TAG, "Aguardando o SoftAP $ssid")

        val specifier = WifiNetworkSpecifier.Builder()
            .setSsid(ssid)
            .setWpa2Passphrase("12345678")
            .build()

        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .setNetworkSpecifier(specifier)
            .build()

        return suspendCancellableCoroutine { cont ->
            // onAvailable pode disparar mais de uma vez; cont.resume só vale uma vez.
            val settled = AtomicBoolean(false)
            val cb = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    // Success and failure both go through settled, so only the first outcome
                    // resumes the coroutine.
                    if (settled.compareAndSet(false, true)) {
                        Log.i(TAG, "SoftAP disponível: $ssid")
                        // On success the callback stays registered, because unregistering it would
                        // drop the network that the session's client is bound to.
                        cont.resume(Result.success(Session(network, buildClient(network))))
                    }
                }

                override fun onUnavailable() {
                    if (settled.compareAndSet(false, true)) {
                        // A failed connect returns no Session, so the request is dropped here
                        // instead of being left registered.
                        release()
                        cont.resume(
                            Result.failure(
                                IllegalStateException(
                                    "Não foi possível conectar à rede $ssid. Confirme que o equipamento " +
                                        "entrou em modo update (LED amarelo piscando) e que o pedido de " +
                                        "conexão foi aceito no aparelho.",
                                )
                            )
                        )
                    }
                }

                override fun onLost(network: Network) {
                    Log.i(TAG, "SoftAP encerrado")
                }
            }
            // Stored before requestNetwork so that release(), called from onUnavailable or from
            // cancellation, can find and unregister this callback.
            callback = cb
            // When timeoutMs passes with no matching network, the system calls onUnavailable.
            connectivityManager.requestNetwork(request, cb, timeoutMs.toInt())
            // Cancelling the waiting coroutine also withdraws the network request.
            cont.invokeOnCancellation { release() }
        }
    }

    /** Cliente HTTP vinculado à rede da sessão, com timeouts longos para o envio. */
    private fun buildClient(network: Network): OkHttpClient = OkHttpClient.Builder()
        .socketFactory(network.socketFactory)
        .connectTimeout(ReaderOtaCatalog.CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(ReaderOtaCatalog.IO_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(ReaderOtaCatalog.IO_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .retryOnConnectionFailure(false)
        .build()

    /** Libera o app da rede específica e devolve o aparelho ao Wi-Fi normal. */
    fun release() {
        callback?.let {
            // Unregistering a callback that is not registered throws IllegalArgumentException.
            // runCatching plus clearing the field lets release() be called more than once.
            runCatching { connectivityManager.unregisterNetworkCallback(it) }
            callback = null
            Log.i(TAG, "Rede do equipamento liberada")
        }
    }

    companion object {
        private const val TAG = "ReaderSoftAp"

        /**
         * WifiNetworkSpecifier is only available from API 29 (Q).
         */
        fun isSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }
}
