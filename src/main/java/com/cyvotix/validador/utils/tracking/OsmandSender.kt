package com.cyvotix.validador.utils.tracking

import com.cyvotix.validador.data.model.PendingPosition

/** Envio 1-fix de uma posição. `Result.success` = servidor aceitou (HTTP 200). */
fun interface OsmandSender {
    /**
     * A failure result means the server did not confirm receiving this position.
     */
    fun send(baseUrl: String, position: PendingPosition): Result<Unit>
}
