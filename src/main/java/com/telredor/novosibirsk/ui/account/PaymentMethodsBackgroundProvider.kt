/*
 * Builds rounded gradient backgrounds for payment-method cards. A saved card takes the next start
 * and end color pair from a fixed cycle of eleven, and a shared counter advances so that
 * consecutive saved cards get different pairs. Any other payment type gets a white-to-white
 * gradient, which renders as a solid white fill. resetCounter sends the cycle back to the first
 * pair.
 */
package com.telredor.novosibirsk.ui.account

import android.content.Context
import android.graphics.drawable.GradientDrawable

import androidx.core.content.ContextCompat

import com.telredor.novosibirsk.R

class PaymentMethodsBackgroundProvider(private val context: Context) {
    /**
     * Each pair holds color resource ids rather than resolved colors, and getBackground resolves
     * them through ContextCompat.
     */
    private val colorsStart = arrayOf(
        Pair(R.color.card_1_start, R.color.card_1_end),
        Pair(R.color.card_2_start, R.color.card_2_end),
        Pair(R.color.card_3_start, R.color.card_3_end),
        Pair(R.color.card_4_start, R.color.card_4_end),
        Pair(R.color.card_5_start, R.color.card_5_end),
        Pair(R.color.card_6_start, R.color.card_6_end),
        Pair(R.color.card_7_start, R.color.card_7_end),
        Pair(R.color.card_8_start, R.color.card_8_end),
        Pair(R.color.card_9_start, R.color.card_9_end),
        Pair(R.color.card_10_start, R.color.card_10_end),
        Pair(R.color.card_11_start, R.color.card_11_end)
    )

    /**
     * Index of the pair that getColors hands out next. It stays between 0 and colorsStart.size -
     * 1.
     */
    private var lastIndex = 0

    fun getBackground(paymentMethod: PaymentMethod): GradientDrawable {
        return when (paymentMethod.type) {
            PaymentMethod.Type.SAVED_CARD -> {
                getColors().let {
                    getDrawable(
                        ContextCompat.getColor(context, it.first),
                        ContextCompat.getColor(context, it.second)
                    )
                }
            }
            else -> {
                getDrawable(
                    ContextCompat.getColor(context, R.color.white),
                    ContextCompat.getColor(context, R.color.white)
                )
            }
        }
    }

    fun resetCounter() {
        lastIndex = 0
    }

    /**
     * Returns the current pair, then advances the index. For example, after the 11th saved card
     * takes index 10, the index wraps to 0, so the 12th card reuses the first pair.
     */
    private fun getColors(): Pair<Int, Int> {
        return colorsStart[lastIndex].also {
            lastIndex++
            if (lastIndex == colorsStart.size) {
                lastIndex = 0
            }
        }
    }

    /**
     * The gradient runs from bottom-left to top-right with a 30-pixel corner radius. When the
     * start and end colors are equal, the result is a flat fill.
     */
    private fun getDrawable(colorStart: Int, colorEnd: Int): GradientDrawable {
        return GradientDrawable(
            GradientDrawable.Orientation.BL_TR,
            intArrayOf(colorStart, colorEnd)
        ).apply { cornerRadius = 30F }
    }
}
