package com.cyvotix.validador.stubs

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.cyvotix.validador.utils.ota.ReaderSoftApConnector
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

/**
 * Stand-in for the EVOT reader's Wi-Fi side in update mode (a device, test side only). Not the real
 * firmware: it offers the reader's network to the app's Wi-Fi request (as the system does once the
 * user accepts it) and plays the reader's HTTP server (`http://192.168.4.1`) on 127.0.0.1, which the
 * app reaches through `DevicePreferences.readerOtaBaseUrl`.
 *
 *   POST /update  multipart field "update" (firmware .bin) → [firmwareReply] ("SUCESSO")
 *   POST /upload  multipart field "file"   (one .wav)      → 200 "OK"
 *
 * A request without its field, file name or content is refused with 400, and so is a WAV the reader
 * cannot play (not PCM mono 8-bit 44100 Hz).
 *
 * Use:
 * ```
 * val ap = ReaderOtaHttpStandIn.start()              // ap.baseUrl = "http://127.0.0.1:PORT"
 * DevicePreferences.getInstance(context).readerOtaBaseUrl = ap.baseUrl
 * TestHost.idleUntil { ap.joinWhenAsked(context) }   // the app asked for the reader's Wi-Fi: offered
 * ap.received                                        // files taken, in order
 * ap.stop()
 * ```
 */
class ReaderOtaHttpStandIn private constructor(private val server: HttpServer) {

    /** One file the reader took: the path posted to, the multipart field, the file name and its bytes. */
    class Upload(val path: String, val field: String, val fileName: String, val bytes: ByteArray)

    /** Body answered to a firmware upload; the app expects "SUCESSO". */
    @Volatile var firmwareReply: String = "SUCESSO"

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    private val uploads = mutableListOf<Upload>()
    val received: List<Upload> get() = synchronized(uploads) { uploads.toList() }

    private val offered = mutableSetOf<ConnectivityManager.NetworkCallback>()

    /**
     * Offers the reader's network to each pending request of [ReaderSoftApConnector] not yet answered;
     * false while the app has asked for none.
     */
    fun joinWhenAsked(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val pending = shadowOf(cm).networkCallbacks
            .filter { it.javaClass.enclosingClass == ReaderSoftApConnector::class.java && it !in offered }
        pending.forEach { offered += it; it.onAvailable(NETWORK) }
        return pending.isNotEmpty()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange, field: String) {
        val (status, reply) = runCatching { take(exchange, field) }.getOrElse { 400 to (it.message ?: "erro") }
        val bytes = reply.toByteArray()
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun take(exchange: HttpExchange, field: String): Pair<Int, String> {
        require(exchange.requestMethod == "POST") { "método ${exchange.requestMethod}" }
        val boundary = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
            .substringAfter("boundary=", "").trim('"')
        require(boundary.isNotEmpty()) { "não é multipart/form-data" }
        // ISO-8859-1 keeps each byte as one char, so the parts can be cut as text and turned back.
        val body = String(exchange.requestBody.readBytes(), Charsets.ISO_8859_1)
        val part = body.split("--$boundary").firstOrNull { it.contains("name=\"$field\"") }
            ?: throw IllegalArgumentException("campo \"$field\" ausente")
        val headers = part.substringBefore("\r\n\r\n")
        val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1).orEmpty()
        val bytes = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        require(fileName.isNotEmpty() && bytes.isNotEmpty()) { "arquivo sem nome ou vazio" }
        if (field == "file") require(playable(bytes)) { "$fileName: formato de áudio não suportado" }
        synchronized(uploads) { uploads += Upload(exchange.requestURI.path, field, fileName, bytes) }
        return 200 to if (field == "update") firmwareReply else "OK"
    }

    /** RIFF/WAVE with its fmt block first: PCM (1), mono, 44100 Hz, 8 bits. */
    private fun playable(b: ByteArray): Boolean {
        fun short(at: Int) = (b[at].toInt() and 0xFF) or ((b[at + 1].toInt() and 0xFF) shl 8)
        return b.size >= 36 && String(b, 0, 4, Charsets.US_ASCII) == "RIFF" &&
            String(b, 8, 8, Charsets.US_ASCII) == "WAVEfmt " &&
            short(20) == 1 && short(22) == 1 && short(24) or (short(26) shl 16) == 44_100 && short(34) == 8
    }

    companion object {
        private val NETWORK: Network = ShadowNetwork.newInstance(41)

        fun start(): ReaderOtaHttpStandIn {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            val standIn = ReaderOtaHttpStandIn(server)
            server.createContext("/update") { standIn.handle(it, "update") }
            server.createContext("/upload") { standIn.handle(it, "file") }
            server.start()
            return standIn
        }
    }
}
