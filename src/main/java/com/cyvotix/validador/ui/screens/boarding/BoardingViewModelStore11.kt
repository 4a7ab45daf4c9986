package com.cyvotix.validador.ui.screens.boarding

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/** [ViewModelStore] producer for a `viewModels` delegate of Boarding. */
class BoardingViewModelStore11(private val activity: ComponentActivity) : () -> ViewModelStore {

    /**
     * Returns the activity's own store, so view models share its lifetime.
     */
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
