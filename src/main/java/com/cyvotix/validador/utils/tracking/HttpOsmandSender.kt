/*
 * Sends one queued fix as an HTTP GET: the codec builds the query URL from the row's fields, and
 * the result is success only on status 200, with any other status or I/O error returned as a
 * failed Result.
 */
package com.cyvotix.validador.utils.tracking

import com.cyvotix.validador.data.model.PendingPosition
import java.net.HttpURLConnection
import java.net.URL

/** Envio real via HttpURLConnection com timeout. Rodar em thread de IO. */
class HttpOsmandSender : OsmandSender {

    override fun send(baseUrl: String, position: PendingPosition): Result<Unit> {
        val url = OsmandPositionCodec.buildRequestUrl(
            baseUrl = baseUrl,
            plate = position.plate,
            fixTimeMillis = position.fixTimeMillis,
            lat = position.lat,
            lng = position.lng,
            speedMps = position.speedMps,
            accuracyMeters = position.accuracyMeters,
        )
        // runCatching turns a rejection, timeout or connection error into Result.failure instead
        // of throwing to the caller.
        return runCatching {
            val conn = URL(url).openConnection() as HttpURLConnection
            try {
                conn.connectTimeout = CONNECT_TIMEOUT_MS
                conn.readTimeout = READ_TIMEOUT_MS
                conn.requestMethod = "GET"
                // Reading responseCode sends the request and blocks until a status arrives or a
                // timeout fires.
                val code = conn.responseCode
                // Só 200 = recebido. Qualquer outro status = tratado como falha.
                // Sem body a inspecionar.
                if (code != HttpURLConnection.HTTP_OK) throw OsmandRejectedException(code)
            } finally {
                // Runs on success and on rejection alike, so no connection stays open.
                conn.disconnect()
            }
        }
    }

    private companion object {
        const val CONNECT_TIMEOUT_MS = 10_000
        const val READ_TIMEOUT_MS = 10_000
    }
}
