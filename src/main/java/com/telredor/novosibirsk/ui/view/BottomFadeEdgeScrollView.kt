/*
 * A ScrollView whose fading edge can only show at the bottom, because the top fading edge strength
 * is always reported as zero.
 */
package com.telredor.novosibirsk.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

internal class BottomFadeEdgeScrollView : ScrollView {
    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    override fun getTopFadingEdgeStrength(): Float {
        return 0f
    }
}
