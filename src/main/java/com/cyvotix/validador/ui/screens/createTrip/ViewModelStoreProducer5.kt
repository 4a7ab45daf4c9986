package com.cyvotix.validador.ui.screens.createTrip

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Lambda

internal class ViewModelStoreProducer5(
    private val activity: ComponentActivity
) : Lambda<ViewModelStore>(0), Function0<ViewModelStore> {
    /**
     * Uses the activity's own store, so the ViewModel lives exactly as long as it.
     */
    override fun invoke(): ViewModelStore {
        return this.activity.viewModelStore;
    }
}
