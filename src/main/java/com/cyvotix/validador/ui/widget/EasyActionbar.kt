package com.cyvotix.validador.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Barra de título da tela activity_camera (ActivityCameraBinding.actionbar).
 */
class EasyActionbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs)
