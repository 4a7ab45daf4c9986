/*
 * Runs one sync pass as a WorkManager coroutine job: doWork switches to Dispatchers.IO, calls
 * syncService.syncOnce() and turns the outcome into a WorkManager Result. SyncService comes in
 * through the constructor, so whatever creates this worker must supply it.
 */
package com.cyvotix.validador.utils.workManager

import android.content.Context
import android.util.Log

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Worker do WorkManager para sincronização.
 * Usa SyncService injetado no construtor.
 */
class SyncWorker(
    context: Context,
    workerParams: WorkerParameters,
    private val syncService: SyncService
) : CoroutineWorker(context, workerParams) {

    companion object {
        private const val TAG = "SyncWorker"
    }

    override suspend fun doWork(): Result {
        Log.d(TAG, "Iniciando sincronização (WorkManager)...")
        return try {
            withContext(Dispatchers.IO) {
                val executou = syncService.syncOnce()
                if (executou) {
                    Log.d(TAG, "Sincronização (WorkManager) concluída.")
                } else {
                    Log.d(TAG, "Sincronização (WorkManager) pulada (sem rede ou sem sessão).")
                }
                // Mesmo no skip, retornamos success.
                Result.success()
            }
        } catch (e: Exception) {
            // Only a thrown exception leads to retry; a skipped pass never triggers a retry.
            Log.e(TAG, "Erro na sincronização (WorkManager): ${e.message}", e)
            Result.retry() // WorkManager tentará novamente
        }
    }
}
