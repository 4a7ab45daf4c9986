package com.cyvotix.validador.ui.screens.createTrip

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.internal.Lambda

internal class ViewModelFactoryProducer1(
    private val activity: ComponentActivity
) : Lambda<ViewModelProvider.Factory>(0), Function0<ViewModelProvider.Factory> {
    /**
     * Yields the activity's default ViewModel factory, read on each call rather than at
     * construction.
     */
    override fun invoke(): ViewModelProvider.Factory {
        return this.activity.defaultViewModelProviderFactory;
    }
}
