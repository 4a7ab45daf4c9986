package com.cyvotix.validador.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.cyvotix.validador.data.local.AppDatabase

/**
 * Service to insert data into the local database from raw SQL strings.
 */
class DbInsertService(private val context: Context) {
    // 1. Handler para o MAIN THREAD
    // Usamos Looper.getMainLooper() para garantir que a execução ocorra na Thread Principal (UI)
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Returns at once, and every callback is delivered on the main thread. The count given to
     * onSuccess may be below sqlCommands.size.
     */
    fun insertByCommand(
        sqlCommands: List<String>,
        onSuccess: (successCount: Int) -> Unit,
        onError: (Throwable) -> Unit,
        onProgress: ((processed: Int, total: Int) -> Unit)? = null,
    ) {
        // Obter a instância do AppDatabase
        val db = AppDatabase.getDatabase(context)

        // 2. A operação de banco de dados é sempre feita em um NOVO THREAD
        // Isso evita travar a interface do usuário.
        Thread {
            // Only failures outside the per-statement catch reach onError, such as opening or
            // committing the transaction.
            try {
                // Usa runInTransaction para que todas as inserções sejam finalizadas
                // numa única transação.
                db.runInTransaction {
                    // An empty list yields onSuccess(0) and no progress calls.
                    var successCount = 0
                    var processed = 0

                    sqlCommands.forEach { sqlCommand ->
                        val success = try {
                            // A failing statement is logged and counted as unsuccessful. It does
                            // not abort the transaction, so the other statements still commit.
                            db.compileStatement(sqlCommand).use { it.execute() }
                            true
                        } catch (e: Exception) {
                            // Registra o erro sem interromper o loop
                            Log.e("SQL_ERROR", "Failed to execute: $sqlCommand", e)
                            false
                        }

                        if (success) successCount++
                        processed++

                        if (onProgress != null && (processed % 50 == 0 || processed == sqlCommands.size)) {
                            // Copia o valor atual para que o post não leia um contador já avançado
                            val current = processed
                            // Progress fires on every 50th command and on the last one: 120
                            // commands report 50, 100 and 120.
                            mainHandler.post { onProgress(current, sqlCommands.size) }
                        }
                    }

                    // 3. Post do Sucesso
                    // Retorna para o Main Thread para poder interagir com a UI
                    mainHandler.post {
                        onSuccess(successCount)
                    }
                }
                // O bloco é concluído e a transação é commitada
            } catch (e: Exception) {

                // 4. Post do Erro
                // Retorna para o Main Thread para entregar o erro ao callback onError.
                mainHandler.post {
                    onError(e)
                }
            }
        }.start() // Inicia o novo thread
    }
}
