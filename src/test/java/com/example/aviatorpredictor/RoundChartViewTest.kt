/*
 * Checks what RoundChartView draws for a list of values and a median by rendering it into a
 * Robolectric shadow canvas and reading back the recorded lines, paths, circles and text. Each
 * test builds a fresh view, sets its values, measures, lays out and draws it through one helper.
 * The expected numbers imply that y is scaled logarithmically over the values and the median, with
 * anything under 1 counted as 1.
 */
package com.example.aviatorpredictor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.view.View.MeasureSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCanvas
import kotlin.math.roundToInt

// A 216 x 116 view plots x from 8 to 208 and y from 8 (top) to 108 (bottom).
@RunWith(RobolectricTestRunner::class)
class RoundChartViewTest {

    /**
     * Sizing the view exactly and laying it out before drawing fixes the plot area that all
     * expected coordinates assume.
     */
    private fun draw(values: List<Double>, median: Double): ShadowCanvas {
        val view = RoundChartView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build())
        view.setValues(values, median)
        view.measure(MeasureSpec.makeMeasureSpec(216, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(116, MeasureSpec.EXACTLY))
        view.layout(0, 0, 216, 116)
        val canvas = Canvas(Bitmap.createBitmap(216, 116, Bitmap.Config.ARGB_8888))
        view.draw(canvas)
        return shadowOf(canvas)
    }

    /**
     * Points are rounded to whole pixels so the assertions ignore float noise.
     */
    private fun ShadowCanvas.path() = shadowOf(getDrawnPath(0)).points.map { "${it.x.roundToInt()},${it.y.roundToInt()}" }

    private fun ShadowCanvas.dots() =
        (0 until circlePaintHistoryCount).map { getDrawnCircle(it).run { "${centerX.roundToInt()},${centerY.roundToInt()},$radius" } }

    /**
     * Also asserts that the median line spans the full plot width.
     */
    private fun ShadowCanvas.medianY(): Float = getDrawnLine(0).also { assertEquals(8f, it.startX); assertEquals(208f, it.stopX) }.startY

    @Test
    fun chartDrawsMedianLinePathDotsAndLabel() {
        val c = draw(listOf(1.0, 4.0, 2.0), 2.0)
        assertEquals(1, c.linePaintHistoryCount)
        assertTrue(c.getDrawnLine(0).paint.pathEffect is DashPathEffect)
        // Median 2 between 1 and 4 lands halfway, at 58: log 2 / log 4 is 0.5, whereas a linear
        // scale would put it near 75.
        assertEquals(58f, c.medianY(), 0.01f)
        assertEquals(1, c.pathPaintHistoryCount)
        assertEquals(listOf("8,108", "108,8", "208,58"), c.path())
        // Only the newest dot is enlarged, to 4.5.
        assertEquals(listOf("8,108,2.5", "108,8,2.5", "208,58,4.5"), c.dots())
        val label = c.getDrawnTextEvent(0)
        assertEquals("2x", label.text)
        assertEquals(12f, label.x)
        // The label sits 5 above the median line: 58 - 5 = 53.
        assertEquals(53f, label.y, 0.01f)
    }

    @Test
    fun onlyNewestThirtyValuesAreDrawn() {
        // Only 6 to 35 are kept, so 6 is lowest (bottom left) and 35 highest (top right).
        val c = draw((1..35).map { it.toDouble() }, 6.0)
        assertEquals(30, c.dots().size)
        val path = c.path()
        assertEquals(30, path.size)
        assertEquals("8,108", path.first())
        assertEquals("208,8", path.last())
    }

    @Test
    fun singleValueDrawsCentredDotAndMedianLine() {
        val c = draw(listOf(4.0), 2.0)
        // The median 2 and value 4 set the span, so the lone dot is top centre and no path is
        // drawn.
        assertEquals(108f, c.medianY(), 0.01f)
        assertEquals(listOf("108,8,4.0"), c.dots())
        assertEquals(0, c.pathPaintHistoryCount)
    }

    @Test
    fun emptyListDrawsNothing() {
        val c = draw(emptyList(), 2.0)
        assertEquals(listOf(0, 0, 0, 0), listOf(c.linePaintHistoryCount, c.circlePaintHistoryCount, c.pathPaintHistoryCount, c.textHistoryCount))
    }

    @Test
    fun scaleCountsValuesUnderOneAsOneAndWidensFlatSpan() {
        val low = draw(listOf(0.5, 1.0, 4.0), 0.8)
        assertEquals(listOf("8,108", "108,108", "208,8"), low.path())
        assertEquals(108f, low.medianY(), 0.01f)

        // Equal values are centred at mid height 58 instead of dividing by a zero span.
        val flat = draw(listOf(2.0, 2.0), 2.0)
        assertEquals(listOf("8,58", "208,58"), flat.path())
        assertEquals(58f, flat.medianY(), 0.01f)
    }

    @Test
    fun labelShowsTwoDecimalsAndStaysBelowTop() {
        // The median 1.93 tops the scale at y 8, so the label, which would be at 3, is held at 18.
        val label = draw(listOf(1.0, 1.5), 1.93).getDrawnTextEvent(0)
        assertEquals("1.93x", label.text)
        assertEquals(18f, label.y)
    }
}
