package com.cyvotix.validador.data.model.sync

/**
 * Item de completude de um recurso. [expected] = total esperado,
 * [local] = contagem local. [isComplete] quando [local] alcança [expected].
 */
data class ResourceCompletion(
    val resource: LoadResource,
    val local: Int,
    val expected: Int
) {
    /**
     * Uses >=, so a local count above the expected total still counts as complete, and an expected
     * total of zero is complete even with nothing stored locally.
     */
    val isComplete: Boolean get() = local >= expected
}
