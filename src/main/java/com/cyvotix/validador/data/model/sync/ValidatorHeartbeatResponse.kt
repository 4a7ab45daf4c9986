package com.cyvotix.validador.data.model.sync

/**
 * Resposta do heartbeat do validador.
 */
data class ValidatorHeartbeatResponse(
      val device: HeartbeatDevice? = null,
      val cursors: HeartbeatCursors? = null,
      val versionPolicy: HeartbeatVersionPolicy? = null,
      val reason: String? = null,
      val serverUtcNow: String? = null
)
