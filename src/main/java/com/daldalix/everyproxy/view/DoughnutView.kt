/*
 * Draws three concentric 270-degree gauge rings, each split into a green received arc followed by
 * a red sent arc. onSizeChanged sizes the ovals from the padded content area, the update methods
 * turn percentages into arc angles through percentToAngles, and onDraw strokes every ring from the
 * stored ovals and angles.
 */
package com.daldalix.everyproxy.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.bros.block.R
import kotlin.math.min

class DoughnutView(context: Context, attributes: AttributeSet) : View(context, attributes) {

    /**
     * Outer ring, inner ring and middle ring respectively; all three are centred on the same point
     * once onSizeChanged runs.
     */
    private var maxOval: RectF = RectF()
    private var currentOval: RectF = RectF()
    private var totalOval: RectF = RectF()

    private val sentPaint: Paint
    private val receivedPaint: Paint

    /**
     * Default Angles split the gauge half green, half red until an update replaces them, while the
     * middle ring starts empty.
     */
    private var totalAngles = Angles()
    private var currentAngles = Angles(
        receivedStartAngle = 0f,
        receivedSweepAngle = 0f,
        sentStartAngle = 0f,
        sentSweepAngle = 0f
    )
    private var maxAngles = Angles()

    init {
        receivedPaint = Paint()
        receivedPaint.isAntiAlias = true
        receivedPaint.color = resources.getColor(R.color.subtle_green, null)
        receivedPaint.style = Paint.Style.STROKE
        receivedPaint.strokeWidth = 10f
        // Butt caps keep arcs from extending past their angles, so the green and red arcs meet
        // without overlapping.
        receivedPaint.strokeCap = Paint.Cap.BUTT

        sentPaint = Paint()
        sentPaint.isAntiAlias = true
        sentPaint.color = resources.getColor(R.color.subtle_red, null)
        sentPaint.style = Paint.Style.STROKE
        sentPaint.strokeWidth = 10f
        sentPaint.strokeCap = Paint.Cap.BUTT
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // useCenter is false, so only the stroked outline of each arc is drawn, not a pie wedge.
        canvas.drawArc(totalOval, totalAngles.receivedStartAngle, totalAngles.receivedSweepAngle, false, receivedPaint);
        canvas.drawArc(totalOval, totalAngles.sentStartAngle, totalAngles.sentSweepAngle, false, sentPaint);

        canvas.drawArc(currentOval, currentAngles.receivedStartAngle, currentAngles.receivedSweepAngle, false, receivedPaint);
        canvas.drawArc(currentOval, currentAngles.sentStartAngle, currentAngles.sentSweepAngle, false, sentPaint);

        canvas.drawArc(maxOval, maxAngles.receivedStartAngle, maxAngles.receivedSweepAngle, false, receivedPaint);
        canvas.drawArc(maxOval, maxAngles.sentStartAngle, maxAngles.sentSweepAngle, false, sentPaint);
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val contentWidth = w.toFloat() - (paddingLeft + paddingRight)
        val contentHeight = h.toFloat() - (paddingTop + paddingBottom)
        val minContentDiameter = min(contentWidth, contentHeight)
        // The radius is one sixth of the smaller content side; for a 300 px side it is 50, giving
        // diameters of 100, 200 and 300.
        val radius = (minContentDiameter / 3) / 2

        totalOval.set(0f, 0f, radius * 2, radius * 2)
        // Offsetting by twice the radius centres this ring; with r = 50 its centre lands at
        // padding + 150, the same as the other two rings.
        totalOval.offsetTo(paddingLeft + radius*2, paddingTop + radius*2)

        currentOval.set(0f, 0f, radius * 4, radius * 4)
        currentOval.offsetTo(paddingLeft + radius, paddingTop + radius)

        maxOval.set(0f, 0f, minContentDiameter, minContentDiameter)
        maxOval.offsetTo(paddingLeft.toFloat(), paddingTop.toFloat())
    }

    /**
     * None of the update methods call invalidate, so new angles appear only on the next onDraw.
     */
    fun updateMax(maxPercent: Double) {
        maxAngles = percentToAngles(maxPercent)
    }

    fun updateCurrent(sentPercent: Double, receivedPercent: Double) {
        // When both values are zero, every sweep is zero and this ring draws nothing; otherwise
        // the split comes from sentPercent.
        currentAngles = if (sentPercent == 0.0 && receivedPercent == 0.0) {
            Angles(
                receivedStartAngle = 0f,
                receivedSweepAngle = 0f,
                sentStartAngle = 0f,
                sentSweepAngle = 0f
            )
        } else {
            percentToAngles(total = sentPercent)
        }
    }

    fun updateTotal(sentPercent: Double) {
        totalAngles = percentToAngles(sentPercent)
    }

    private fun percentToAngles(total: Double): Angles {
        val trimmedTotal = total.toFloat()
        // This maps 0–100 onto the 270-degree gauge; 40 gives a 108-degree green arc from 135,
        // then red starting at 243 for 162 degrees.
        val degreesSwept = trimmedTotal * 270 / 100
        return Angles(
            receivedSweepAngle = degreesSwept,
            sentStartAngle = degreesSwept + 135f,
            sentSweepAngle = 270f - degreesSwept
        )
    }

    /**
     * Angles are in degrees measured clockwise from three o'clock, so a start of 135 leaves a
     * 90-degree gap at the bottom.
     */
    data class Angles(
        val receivedStartAngle: Float = 135f,
        val receivedSweepAngle: Float = 135f,
        val sentStartAngle: Float = 270f,
        val sentSweepAngle: Float = 135f)
}
