package com.cyvotix.validador.utils.facepass

import android.app.Activity
import android.util.Log
import mcv.facepass.FacePassHandler

/**
 * Cria o FacePassHandler do SDK de reconhecimento facial, com o grupo local "facex_face"
 * onde ficam os rostos dos passageiros.
 */
object InitFacePassHandler {

    private const val TAG = "InitFacePassHandler"

    /**
     * Chama [callback] com o handler pronto, ou com null se o SDK falhar.
     */
    fun init(activity: Activity, callback: (FacePassHandler?) -> Unit) {
        val handler = try {
            FacePassHandler().also { it.initLocalGroup("facex_face") }
        } catch (e: Exception) {
            Log.e(TAG, "Falha ao criar o FacePassHandler: ${e.message}", e)
            null
        }
        callback(handler)
    }
}
