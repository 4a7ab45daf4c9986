/*
 * Returns the activity's ViewModelStore each time it is invoked, reading the property at call
 * time, not at construction.
 */
package com.cyvotix.validador.ui.screens.createTrip

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProducer11(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
