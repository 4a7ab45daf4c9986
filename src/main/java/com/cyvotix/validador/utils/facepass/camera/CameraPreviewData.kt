package com.cyvotix.validador.utils.facepass.camera

/**
 * Um frame do preview da câmera, em NV21, no tamanho do preview.
 */
class CameraPreviewData(
    val nv21Data: ByteArray,
    val width: Int,
    val height: Int,
)
