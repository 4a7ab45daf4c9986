package com.cyvotix.validador.utils.workManager

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.cyvotix.validador.App

/**
 * Fábrica do WorkManager: cria o [SyncWorker] com o SyncService da App.
 * Para outros workers devolve null, e o WorkManager usa a fábrica padrão.
 */
class SyncWorkerFactory : WorkerFactory() {

    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? {
        if (workerClassName != SyncWorker::class.java.name) return null
        return SyncWorker(appContext, workerParameters, (appContext.applicationContext as App).syncService)
    }
}
