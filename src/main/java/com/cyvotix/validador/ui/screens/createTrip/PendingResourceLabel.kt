package com.cyvotix.validador.ui.screens.createTrip

import com.cyvotix.validador.data.model.sync.LoadResource
import kotlin.jvm.internal.Lambda

internal class PendingResourceLabel(
    private val activity: CreateTripActivity
) : Lambda<CharSequence>(1), Function1<LoadResource, CharSequence> {
    /**
     * The label text for each LoadResource comes entirely from the activity's resourceLabel.
     */
    override fun invoke(r: LoadResource): CharSequence {
        return activity.resourceLabel(r);
    }
}
