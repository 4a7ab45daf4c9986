package com.cyvotix.validador.utils.facepass.camera

import android.graphics.ImageFormat
import android.hardware.Camera
import android.util.Log
import android.view.SurfaceHolder
import android.view.WindowManager
import kotlin.math.abs

/**
 * Câmera embutida (android.hardware.Camera): mostra o preview no [CameraPreview] e entrega
 * cada frame NV21 ao [CameraListener].
 */
@Suppress("DEPRECATION")
class CameraManager : SurfaceHolder.Callback {

    interface CameraListener {
        fun onPictureTaken(cameraPreviewData: CameraPreviewData)
    }

    private var camera: Camera? = null
    private var preview: CameraPreview? = null
    private var listener: CameraListener? = null

    /** Tamanho do preview da câmera aberta (0 enquanto fechada). */
    var cameraWidth = 0
        private set
    var cameraheight = 0
        private set

    fun setPreviewDisplay(preview: CameraPreview) {
        this.preview = preview
        preview.holder.addCallback(this)
    }

    fun setListener(listener: CameraListener) {
        this.listener = listener
    }

    /**
     * Abre a câmera frontal ou traseira. width/height -1 mantêm o tamanho padrão do preview;
     * senão usa o tamanho suportado mais próximo.
     */
    fun open(windowManager: WindowManager, front: Boolean, width: Int, height: Int) {
        release()
        val facing = if (front) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK
        val id = (0 until Camera.getNumberOfCameras()).firstOrNull { cameraInfo(it).facing == facing }
        if (id == null) {
            Log.w(TAG, "Nenhuma câmera ${if (front) "frontal" else "traseira"}")
            return
        }
        val cam = try {
            Camera.open(id)
        } catch (e: RuntimeException) {
            Log.e(TAG, "Falha ao abrir a câmera $id: ${e.message}", e)
            return
        }
        val params = cam.parameters
        if (width > 0 && height > 0) {
            params.supportedPreviewSizes
                .minByOrNull { abs(it.width - width) + abs(it.height - height) }
                ?.let { params.setPreviewSize(it.width, it.height) }
        }
        params.previewFormat = ImageFormat.NV21
        cam.parameters = params
        cam.setDisplayOrientation(displayOrientation(cameraInfo(id), windowManager))
        cam.parameters.previewSize.let { cameraWidth = it.width; cameraheight = it.height }
        cam.setPreviewCallback { data, _ ->
            listener?.onPictureTaken(CameraPreviewData(data, cameraWidth, cameraheight))
        }
        camera = cam
        // Before the surface exists, surfaceCreated starts the preview instead.
        preview?.holder?.let { if (it.surface?.isValid == true) startPreview(it) }
    }

    /** Fecha a câmera (onPause); open() a reabre. */
    fun release() {
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    /** Fecha a câmera e solta o preview e o listener (onDestroy). */
    fun finalRelease() {
        release()
        preview?.holder?.removeCallback(this)
        preview = null
        listener = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        if (camera != null) startPreview(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.stopPreview()
    }

    private fun startPreview(holder: SurfaceHolder) {
        try {
            camera?.setPreviewDisplay(holder)
            camera?.startPreview()
        } catch (e: Exception) {
            Log.e(TAG, "Falha ao iniciar o preview: ${e.message}", e)
        }
    }

    companion object {
        private const val TAG = "CameraManager"

        private fun cameraInfo(id: Int) = Camera.CameraInfo().also { Camera.getCameraInfo(id, it) }

        /**
         * Rotação do preview na tela. Surface.ROTATION_0..270 valem 0..3. A câmera frontal é
         * espelhada, então o ângulo é invertido.
         */
        private fun displayOrientation(info: Camera.CameraInfo, windowManager: WindowManager): Int {
            val degrees = windowManager.defaultDisplay.rotation * 90
            return if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                (360 - (info.orientation + degrees) % 360) % 360
            } else {
                (info.orientation - degrees + 360) % 360
            }
        }
    }
}
