/*
 * Page transformer for a ViewPager2 that leaves the centred page and the pages to its left
 * unchanged, and gives the incoming page on the right a depth effect.
 */
package com.telredor.novosibirsk.ui.view.animation

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/**
 * The page that leaves to the left slides away as usual; the page that comes from the right
 * rises from below it, growing and fading in, as if from depth.
 */
class DepthPageTransformer : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        when {
            // Off-screen pages are only hidden; their other properties keep whatever was last set.
            position <= -1f || position >= 1f -> page.alpha = 0f
            // The same page views come through again at other positions, so every property the
            // else branch changes is reset here.
            position <= 0f -> {
                page.alpha = 1f
                page.translationX = 0f
                page.translationZ = 0f
                page.scaleX = 1f
                page.scaleY = 1f
            }
            else -> {
                page.alpha = 1f - position
                // Held in place against the pager's own scroll, and drawn behind the leaving page
                page.translationX = page.width * -position
                page.translationZ = -1f
                // Scale runs from 0.75 at position 1 to 1 at position 0; at position 0.5 it is
                // 0.875, with alpha 0.5.
                val scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - abs(position))
                page.scaleX = scale
                page.scaleY = scale
            }
        }
    }

    companion object {
        private const val MIN_SCALE = 0.75f
    }
}
