/*
 * Draws one horizontal bar per onboarding slide and moves the slides forward on a timer. A
 * ViewPager2 callback passes each selected page to showSlide, which resets the elapsed time and
 * restarts the timer. The tick runnable, posted every FRAME ms on the view's handler, redraws the
 * bars; when the elapsed time reaches duration it advances the pager, and the change returns here
 * through the callback. Elapsed time is kept as shown plus the running span since startedAt, so
 * pausing and resuming keep the fill where it stopped.
 */
package com.telredor.novosibirsk.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.telredor.novosibirsk.R

/**
 * The onboarding's page indicator: a bar for each slide, those already seen filled. The current
 * slide's bar fills over the given duration, and once full the pager turns to the next slide;
 * the last slide stays. The timer pauses with cancelTimer and goes on from there with startTimer.
 */
class AutoScrollPageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var count = 0
    private var duration = 0L
    private var viewPager: ViewPager2? = null
    private var current = 0

    /** The time the current slide has shown before the timer's last start, and that start. */
    private var shown = 0L
    private var startedAt = 0L
    private var running = false

    /**
     * Four density-independent pixels between bars; a density of 2 gives 8 px.
     */
    private val gap = resources.displayMetrics.density * 4
    private val filledPaint = Paint().apply { color = ContextCompat.getColor(context, R.color.colorPrimary) }
    private val emptyPaint = Paint().apply { color = ContextCompat.getColor(context, android.R.color.darker_gray) }

    private val pageChange = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) = showSlide(position)
    }

    private val tick = object : Runnable {
        override fun run() {
            invalidate()
            // On the last slide onNextSlide changes nothing, so the timer stays stopped and the
            // bar stays full until the slide is shown again.
            if (shownTime() >= duration) {
                cancelTimer()
                onNextSlide()
            } else {
                // Reposts itself about once a frame while the timer runs; cancelTimer removes it.
                postDelayed(this, FRAME)
            }
        }
    }

    fun setCountAndDuration(count: Int, duration: Long) {
        this.count = count
        this.duration = duration
        invalidate()
    }

    fun attachToViewPager(viewPager: ViewPager2) {
        // Unregisters from a previously attached pager, so only one pager drives this indicator.
        this.viewPager?.unregisterOnPageChangeCallback(pageChange)
        this.viewPager = viewPager
        viewPager.registerOnPageChangeCallback(pageChange)
        // Starts timing the pager's current page at once, as a page change would.
        showSlide(viewPager.currentItem)
    }

    /** On the first slide, that slide starts over. */
    fun onPreviousSlide() {
        if (current > 0) viewPager?.currentItem = current - 1 else showSlide(0)
    }

    fun onNextSlide() {
        if (current < count - 1) viewPager?.currentItem = current + 1
    }

    fun cancelTimer() {
        // Adds the running span to shown before stopping, so a later startTimer goes on from the
        // same fill.
        if (running) shown += SystemClock.uptimeMillis() - startedAt
        running = false
        removeCallbacks(tick)
    }

    fun startTimer() {
        // Cancelling first means a second start never posts a second tick, and any running span is
        // kept.
        cancelTimer()
        startedAt = SystemClock.uptimeMillis()
        running = true
        postDelayed(tick, FRAME)
    }

    private fun showSlide(position: Int) {
        // Must run before shown is zeroed: cancelTimer adds the old slide's span to shown, and the
        // reset then discards it.
        cancelTimer()
        current = position
        shown = 0
        startTimer()
    }

    private fun shownTime() = shown + if (running) SystemClock.uptimeMillis() - startedAt else 0

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (count == 0) return
        // The bars share the width left after the gaps: 300 px, three slides and an 8 px gap give
        // (300 - 16) / 3 ≈ 94.7 px each.
        val barWidth = (width - gap * (count - 1)) / count
        // With duration 5000 and 2500 ms shown, the current bar is half full; a zero duration
        // draws it full.
        val filled = if (duration > 0) (shownTime().toFloat() / duration).coerceAtMost(1f) else 1f
        for (i in 0 until count) {
            val left = i * (barWidth + gap)
            val part = if (i < current) 1f else if (i == current) filled else 0f
            canvas.drawRect(left, 0f, left + barWidth, height.toFloat(), emptyPaint)
            // The filled part is drawn over the grey bar from its left edge, so the bar fills from
            // left to right.
            canvas.drawRect(left, 0f, left + barWidth * part, height.toFloat(), filledPaint)
        }
    }

    companion object {
        private const val FRAME = 16L
    }
}
