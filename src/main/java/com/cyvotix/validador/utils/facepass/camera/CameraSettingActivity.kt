package com.cyvotix.validador.utils.facepass.camera

import android.hardware.Camera
import com.cyvotix.validador.BaseActivity

/**
 * Base das telas com câmera embutida (perfil TERMINAL): guarda o [CameraManager] e a
 * configuração da câmera usada no preview e no FacePass.
 */
@Suppress("DEPRECATION")
abstract class CameraSettingActivity : BaseActivity() {

    protected lateinit var manager: CameraManager

    /** Câmera frontal (voltada para o passageiro) quando o aparelho tem uma. */
    protected var cameraFront = false

    /** Rotação horária (0/90/180/270) que deixa o frame da câmera em pé. */
    protected var cameraRotation = 0

    /** O preview da câmera frontal é espelhado; as caixas dos rostos seguem o espelho. */
    protected var mirror = false

    /**
     * Escolhe a câmera (frontal, senão a primeira) e calcula a rotação dos frames para a
     * rotação atual da tela. Sem câmera, mantém os valores padrão.
     */
    protected fun CameraSetting() {
        val infos = (0 until Camera.getNumberOfCameras())
            .map { id -> Camera.CameraInfo().also { Camera.getCameraInfo(id, it) } }
        val info = infos.firstOrNull { it.facing == Camera.CameraInfo.CAMERA_FACING_FRONT }
            ?: infos.firstOrNull() ?: return
        cameraFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        mirror = cameraFront
        // Surface.ROTATION_0..270 are 0..3. The front sensor turns the other way.
        val degrees = windowManager.defaultDisplay.rotation * 90
        cameraRotation = if (cameraFront) {
            (info.orientation + degrees) % 360
        } else {
            (info.orientation - degrees + 360) % 360
        }
    }
}
