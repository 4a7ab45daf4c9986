package com.cyvotix.validador.data.repository

import com.cyvotix.validador.data.model.VariantStop

/**
 * [VariantStop] com as flags de embarque/desembarque já resolvidas, e a indicação de
 * se cada uma delas veio de um override ([boardOverridden], [disembarkOverridden]).
 */
data class ResolvedVariantStop(
    val stop: VariantStop,
    val canBoard: Boolean,
    val canDisembark: Boolean,
    val boardOverridden: Boolean,
    val disembarkOverridden: Boolean
)
