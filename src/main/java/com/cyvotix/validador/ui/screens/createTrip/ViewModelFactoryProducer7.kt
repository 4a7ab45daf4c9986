/*
 * Gives the activity's default ViewModelProvider.Factory each time it is invoked, reading the
 * property then rather than at construction.
 */
package com.cyvotix.validador.ui.screens.createTrip

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class ViewModelFactoryProducer7(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
