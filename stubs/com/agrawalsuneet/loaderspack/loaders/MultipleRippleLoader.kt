/*
 * Stand-in for MultipleRippleLoader of the loaderspack library, which no registry here serves: a plain view that
 * draws three rings, one inside the other.
 */
package com.agrawalsuneet.loaderspack.loaders

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class MultipleRippleLoader(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4 * resources.displayMetrics.density
        color = Color.WHITE
    }

    /**
     * These rings are static; the library's loader animates its ripples.
     */
    override fun onDraw(canvas: Canvas) {
        val radius = minOf(width, height) / 2f - paint.strokeWidth
        for (ring in 1..3) {
            canvas.drawCircle(width / 2f, height / 2f, radius * ring / 3, paint)
        }
    }
}
