/*
 * Schedules and cancels a single uniquely named periodic SyncWorker job in WorkManager. The job
 * runs every 15 minutes, only while connected, and uses linear retry backoff.
 */
package com.cyvotix.validador.utils.workManager

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object SyncManager {
    /**
     * Serves as both the unique work name and the tag, so cancelSync and tag queries hit the same
     * job.
     */
    const val UNIQUE_WORK_NAME = "SYNC_WORKER"
    private const val SYNC_INTERVAL_MINUTES = 15L

    fun scheduleRecurringSync(context: Context) {
        val constraints: Constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED) //So funciona se tiver alguma conexão de rede
            .build()

        val syncRequest: PeriodicWorkRequest = PeriodicWorkRequestBuilder<SyncWorker>(
            SYNC_INTERVAL_MINUTES, TimeUnit.MINUTES
        )
            .setConstraints(constraints)
            .setBackoffCriteria(
                BackoffPolicy.LINEAR,
                TimeUnit.MINUTES.toMillis(1),
                TimeUnit.MILLISECONDS
            )
            .addTag(UNIQUE_WORK_NAME)
            .build()

        WorkManager
            .getInstance(context)
            .enqueueUniquePeriodicWork(
                UNIQUE_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                syncRequest
            )
    }

    fun cancelSync(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(UNIQUE_WORK_NAME)
    }
}
