/*
 * Plots a series of multipliers as a dotted line on a logarithmic vertical scale, with a dashed,
 * labelled line at a median value. setValues stores the last 30 values and requests a redraw.
 * onDraw maps each value onto a shared log range that always includes the median.
 */
package com.example.aviatorpredictor

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min

class RoundChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private val values: MutableList<Double> = mutableListOf()
    private var median: Double = 1.93

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFE32636.toInt()
        strokeWidth = 3f
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFFFFFF.toInt()
        style = Paint.Style.FILL
    }
    private val medianPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF7E8794.toInt()
        strokeWidth = 1.5f
        style = Paint.Style.STROKE
        pathEffect = DashPathEffect(floatArrayOf(8f, 6f), 0f)
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF9AA1AB.toInt()
        textSize = 20f
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
    }

    fun setValues(newValues: List<Double>, newMedian: Double) {
        values.clear()
        // Keeping at most 30 entries means the points are never closer than a twenty-ninth of the
        // drawing width.
        values.addAll(newValues.takeLast(30))
        median = newMedian
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (values.isEmpty()) return

        val w = width.toFloat() - 8f
        val h = height.toFloat() - 8f
        // The max with 1 keeps the spans positive on views too small to hold the 8-pixel margins.
        val dx = max(1f, w - 8f)
        val dy = max(1f, h - 8f)

        // Values are plotted on a log scale, clamped to at least 1.0
        val logVals = values.map { ln(max(1.0, it)) }
        val logMed = ln(max(1.0, median))
        var minV = min(logVals.minOrNull() ?: 0.0, logMed)
        var maxV = max(logVals.maxOrNull() ?: 1.0, logMed)
        // Widening to a 0.5 band avoids dividing by zero when every value equals the median; for
        // example, all 2.0 gives mid ln 2 ≈ 0.693 and a range of 0.443 to 0.943, so the points sit
        // at mid-height.
        if (maxV - minV < 0.5) {
            val mid = (maxV + minV) / 2.0
            minV = mid - 0.25
            maxV = mid + 0.25
        }
        val range = maxV - minV

        // Screen y grows downward, so subtracting from h puts larger values higher.
        val yMed = h - ((logMed - minV) / range).toFloat() * dy
        canvas.drawLine(8f, yMed, w, yMed, medianPaint)

        if (values.size == 1) {
            val x = (w + 8f) / 2f
            val y = h - ((logVals[0] - minV) / range).toFloat() * dy
            canvas.drawCircle(x, y, 4f, dotPaint)
            return
        }

        val path = Path()
        for (i in logVals.indices) {
            // lastIndex is at least 1 here, because a single value returned earlier.
            val x = 8f + i.toFloat() / logVals.lastIndex.toFloat() * dx
            val y = h - ((logVals[i] - minV) / range).toFloat() * dy
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)

            // The last value gets a larger dot.
            canvas.drawCircle(x, y, if (i == logVals.lastIndex) 4.5f else 2.5f, dotPaint)
        }
        canvas.drawPath(path, linePaint)

        // The 18-pixel floor keeps the label inside the top edge.
        canvas.drawText(format(median), 12f, (yMed - 5f).coerceAtLeast(18f), textPaint)
    }

    private fun format(v: Double): String {
        // Whole numbers drop the decimals, so 2.0 prints "2x" and 1.93 prints "1.93x".
        return if (v % 1.0 == 0.0) String.format("%.0fx", v) else String.format("%.2fx", v)
    }
}
