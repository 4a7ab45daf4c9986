package com.cyvotix.validador.ui.screens.boarding

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/** Default [ViewModelProvider.Factory] producer for a `viewModels` delegate of Boarding. */
class BoardingViewModelFactory10(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {

    /**
     * Read on each call, returning the default factory the activity holds at that time.
     */
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
