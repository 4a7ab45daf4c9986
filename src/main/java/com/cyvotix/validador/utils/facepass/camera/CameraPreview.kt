package com.cyvotix.validador.utils.facepass.camera

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

/**
 * Superfície onde o [CameraManager] mostra o preview da câmera.
 */
class CameraPreview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : SurfaceView(context, attrs)
