/*
 * Outcome of choosing a schedule variant: resolved with an optional id, or cancelled.
 */
package com.cyvotix.validador.data.services

sealed class ScheduleVariantOutcome {
    data class Resolved(val serviceVariantId: Long?) : ScheduleVariantOutcome()
    object Cancelled : ScheduleVariantOutcome()
}
