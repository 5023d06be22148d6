/*
 * Draws a circular progress ring with a themed track, an arc that starts at 12 o'clock, and two
 * centred lines of text. Callers push state through setProgress, which either sets progress at
 * once or runs a ValueAnimator that writes progress and invalidates on each frame. isOverMode
 * switches the progress paint between a solid warn colour and a sweep gradient, and onSizeChanged
 * rebuilds that gradient around the new centre. onDraw recomputes stroke and text sizes from the
 * current size, shrinks text to fit inside the ring, then draws.
 */
package com.norvelor.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.norvelor.R
import com.norvelor.ThemeUtils
import kotlin.math.min

class DonutProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private fun themeColor(attrRes: Int): Int = ThemeUtils.color(context, attrRes)

    /**
     * These colours are read once at construction, while the gradient colours are re-read each
     * time applyGradientShader runs.
     */
    private val trackColor = themeColor(R.attr.colorDonutTrack)
    private val progressColor = themeColor(R.attr.colorPrimary)
    private val overColor = themeColor(R.attr.colorWarnOrange)
    private val topTextColor = themeColor(R.attr.colorTextPrimary)
    private val bottomTextColor = themeColor(R.attr.colorTextSecondary)
    private val density = resources.displayMetrics.density

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; color = trackColor; strokeCap = Paint.Cap.ROUND
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; color = progressColor; strokeCap = Paint.Cap.ROUND
    }
    private val topPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = topTextColor; textAlign = Paint.Align.CENTER; typeface = Typeface.DEFAULT_BOLD
    }
    private val bottomPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = bottomTextColor; textAlign = Paint.Align.CENTER
    }

    private val arcRect = RectF()
    private var progress = 0f
    private var topText: String = ""
    private var bottomText: String = ""

    private var overMode = false
    private var animator: ValueAnimator? = null

    /** When true the arc is drawn solid in the warn colour instead of the gradient. */
    var isOverMode: Boolean
        get() = overMode
        set(value) {
            // Returning early skips rebuilding the paint and redrawing when the mode is unchanged.
            if (overMode == value) return
            overMode = value
            if (value) {
                // Ending moves progress straight to the running animation's target, so the warn arc
                // still shows the full value.
                animator?.end()
                // The shader is cleared because a paint with a shader draws the shader instead of
                // its colour.
                progressPaint.shader = null
                progressPaint.color = overColor
            } else {
                progressPaint.color = progressColor
                // Before layout the size is zero, so building the gradient is left to
                // onSizeChanged, which knows the real centre.
                if (width > 0 && height > 0) {
                    applyGradientShader(width / 2f, height / 2f)
                }
            }
            invalidate()
        }

    private fun updateMetrics() {
        // The floor of 1 keeps every derived size positive before layout.
        val diameter = min(width, height).toFloat().coerceAtLeast(1f)
        // Stroke scales with size (~13%).
        val stroke = (diameter * 0.13f).coerceIn(8f * density, 18f * density)
        trackPaint.strokeWidth = stroke
        progressPaint.strokeWidth = stroke
        // Text size is reset on every draw, so shrinking by fitTextToWidth never compounds across
        // frames.
        topPaint.textSize = (diameter * 0.30f).coerceAtMost(32f * density)
        bottomPaint.textSize = stroke.coerceIn(9f * density, 13f * density)
    }

    private fun applyGradientShader(cx: Float, cy: Float) {
        // Stops at 0, 0.5 and 1 put the end colour opposite the start, so the colour peaks halfway
        // round.
        val shader = SweepGradient(
            cx, cy,
            intArrayOf(
                themeColor(R.attr.colorGradientStart),
                themeColor(R.attr.colorGradientEnd),
                themeColor(R.attr.colorGradientStart)   // close the loop so the seam is seamless
            ),
            floatArrayOf(0f, 0.5f, 1f)
        )
        // SweepGradient defaults to 3 o'clock; rotate so the seam starts at 12 o'clock.
        val matrix = Matrix()
        // Rotating about the centre lines the gradient's starting angle up with the arc's -90°
        // start.
        matrix.setRotate(-90f, cx, cy)
        shader.setLocalMatrix(matrix)
        progressPaint.shader = shader
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Zero sizes are skipped because the gradient needs a real centre.
        if (w > 0 && h > 0) {
            if (overMode) {
                progressPaint.shader = null
                progressPaint.color = overColor
            } else {
                applyGradientShader(w / 2f, h / 2f)
            }
        }
    }

    /**
     * Sets progress (0..1) plus the two lines of centre text.
     * Animates the arc by default; pass animate=false for instant updates.
     */
    fun setProgress(ratio: Float, top: String, bottom: String, animate: Boolean = true) {
        topText = top
        bottomText = bottom
        // Out-of-range ratios are clamped, so 1.4 draws a full ring and -0.2 draws none.
        val target = ratio.coerceIn(0f, 1f)
        if (!animate) {
            progress = target
            invalidate()
            return
        }
        // Cancel leaves progress at its current animated value, so the new animation starts from
        // where the arc is drawn now.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(progress, target).apply {
            duration = 700
            interpolator = DecelerateInterpolator()
            addUpdateListener { progress = it.animatedValue as Float; invalidate() }
        }
        animator?.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        updateMetrics()
        val cx = width / 2f
        val cy = height / 2f
        val stroke = progressPaint.strokeWidth
        // The stroke straddles the path, so subtracting the full stroke keeps its outer edge
        // inside the view, with 6dp padding; 200px at density 2 with a 26px stroke gives
        // (200-26)/2-12 = 75px.
        val radius = (min(width, height) - stroke) / 2f - 6f * density
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius)

        // Track
        canvas.drawArc(arcRect, 0f, 360f, false, trackPaint)
        // Progress — starts at 12 o'clock, clockwise
        if (progress > 0f) {
            // A sweep of progress × 360 from -90° runs clockwise, so 0.25 ends at 3 o'clock.
            canvas.drawArc(arcRect, -90f, progress * 360f, false, progressPaint)
        }

        // Centre text — two lines, auto-shrunk so it never overruns the interior.
        val innerWidth = min(width, height) - stroke - 12f * density
        // With the numbers above the interior is 200-26-24 = 150px and text may use 141px, never
        // under 40dp.
        val maxTextWidth = (innerWidth * 0.94f).coerceAtLeast(40f * density)
        if (topText.isNotEmpty()) fitTextToWidth(topPaint, topText, maxTextWidth, 11f * density)
        if (bottomText.isNotEmpty()) fitTextToWidth(bottomPaint, bottomText, maxTextWidth, 9f * density)

        // Metrics are read after fitting, so line heights match the shrunk sizes.
        val topMetrics = topPaint.fontMetrics
        val bottomMetrics = bottomPaint.fontMetrics
        val gap = 3f * density
        val block = (topMetrics.descent - topMetrics.ascent) + gap +
                (bottomMetrics.descent - bottomMetrics.ascent)
        val blockTop = cy - block / 2f
        // Ascent is negative, so subtracting it moves the baseline below the block's top by the
        // line's ascent.
        val topY = blockTop - topMetrics.ascent
        canvas.drawText(topText, cx, topY, topPaint)
        if (bottomText.isNotEmpty()) {
            val bottomY = blockTop + (topMetrics.descent - topMetrics.ascent) + gap - bottomMetrics.ascent
            canvas.drawText(bottomText, cx, bottomY, bottomPaint)
        }
    }

    /** Scales [paint] down so [text] fits within [maxWidth] (never below [minTextSize]). */
    private fun fitTextToWidth(paint: Paint, text: String, maxWidth: Float, minTextSize: Float) {
        val measured = paint.measureText(text)
        if (measured > maxWidth) {
            // Size scales by the overflow ratio: 32px text measuring 200px against 141px becomes
            // about 22.6px, unless that falls below minTextSize.
            paint.textSize = (paint.textSize * (maxWidth / measured)).coerceAtLeast(minTextSize)
        }
    }
}
