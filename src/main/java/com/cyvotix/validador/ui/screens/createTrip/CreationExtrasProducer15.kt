/*
 * Supplies CreationExtras when invoked: the optional producer's result if it returns one, else the
 * activity's default view-model creation extras.
 */
package com.cyvotix.validador.ui.screens.createTrip

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class CreationExtrasProducer15(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val extras = extrasProducer?.invoke()
        // The fallback covers both a missing producer and a producer returning null.
        return extras ?: activity.defaultViewModelCreationExtras
    }
}
