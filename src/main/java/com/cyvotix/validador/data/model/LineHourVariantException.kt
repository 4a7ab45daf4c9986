package com.cyvotix.validador.data.model

/**
 * Exception to a line hour on one date; type defaults to substitution.
 */
data class LineHourVariantException(
    val id: Long,
    val lineHourId: Long,
    val date: String,
    val serviceVariantId: Long?,
    val type: Int = TYPE_SUBSTITUTION // 0=substitution, 1=cancellation
) {
    companion object {
        const val TYPE_SUBSTITUTION = 0
        const val TYPE_CANCELLATION = 1
    }
}
