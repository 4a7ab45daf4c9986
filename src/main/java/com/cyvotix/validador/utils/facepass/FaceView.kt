package com.cyvotix.validador.utils.facepass

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Camada sobre o preview da câmera que desenha as caixas dos rostos detectados.
 * O chamador adiciona as caixas e chama invalidate().
 */
class FaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private val rects = mutableListOf<RectF>()
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.GREEN
    }

    fun addRect(rect: RectF) {
        rects.add(rect)
    }

    fun clear() {
        rects.clear()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        rects.forEach { canvas.drawRect(it, paint) }
    }
}
