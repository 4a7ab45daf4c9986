/*
 * Holds three pending-sync counts; migration is clear only when their sum is zero.
 */
package com.cyvotix.validador.ui.viewmodel

data class PendingSyncCounts(
    val tripsNotCreated: Int,
    val tripsNotClosedRemotely: Int,
    val checkinsPending: Int
) {
    val total: Int
        get() = tripsNotCreated + tripsNotClosedRemotely + checkinsPending

    val isClearForMigration: Boolean
        get() = total == 0
}
