package com.cyvotix.validador.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.cyvotix.validador.data.local.TokenManager
import com.cyvotix.validador.ui.screens.login.LoginActivity

/**
 * Guard de navegação que verifica autenticação
 */
class NavigationGuard(private val context: Context) {

    /**
     * TokenManager is created from the context passed in here, so it reads the same stored token
     * as the rest of the app.
     */
    private val tokenManager = TokenManager(context)

    /**
     * Verifica se o usuário está autenticado
     * Se não estiver, redireciona para Login
     */
    fun checkAuth(currentActivity: Any?, isLoginActivity: Boolean) {
        // Se já está na tela de login, não precisa verificar
        if (isLoginActivity) return

        // Se não está autenticado, redireciona para Login
        if (!tokenManager.isLoggedIn()) {
            val intent = Intent(context, LoginActivity::class.java)
            // CLEAR_TASK with NEW_TASK empties the back stack, so Back cannot return to an
            // authenticated screen. NEW_TASK also lets a non-Activity context start the login
            // screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)

            // Finaliza a activity atual se for uma Activity
            if (currentActivity is Activity) {
                // Finishing happens only after Login is started, so the task is never left with no
                // screen.
                currentActivity.finish()
            }
        }
    }

    /**
     * Logout - limpa token e redireciona para Login
     */
    fun logout(currentActivity: Activity) {
        // The token is cleared before Login opens, so the login screen already sees a logged-out
        // state.
        tokenManager.clearToken()

        val intent = Intent(context, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
        currentActivity.finish()
    }
}
