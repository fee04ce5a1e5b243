/*
 * Checks and converts a rouble sum typed into a text field. onFocusOrTextChanged parses the text
 * into sum and sets the layout's error. isValid, isConstraintOk and the for* methods all read the
 * stored sum, so they reflect the text only as of the last call.
 */
package com.telredor.novosibirsk.utils

import android.widget.EditText
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.telredor.novosibirsk.R
import java.util.Locale

/**
 * A sum typed in roubles, with kopecks after a comma or a point: which characters the field
 * takes, whether its text is a sum within constraintMin..constraintMax, the error its layout
 * shows (the text starts with errorPrefixText), and the sum as each kind of payment takes it.
 */
class CurrencyInputHelper(
    private val constraintMin: Double,
    private val constraintMax: Double,
    private val errorPrefixText: String
) {

    /** The characters the field accepts, for DigitsKeyListener. */
    val keyListener = "0123456789.,"

    /** The sum last read from the field; null while its text is not a sum. */
    private var sum: Double? = null

    /** The text is a sum: digits, then at most two after the separator. */
    val isValid: Boolean get() = sum != null

    /**
     * The bounds are inclusive: with 10..15000, a sum of 10 passes and 9.99 fails.
     */
    val isConstraintOk: Boolean get() = sum?.let { it in constraintMin..constraintMax } ?: false

    /**
     * Reads the field again and shows on its layout what is wrong with the sum; an empty field
     * shows no error (it is still not valid).
     */
    fun onFocusOrTextChanged(fragment: Fragment, layout: TextInputLayout, editText: EditText) {
        val text = editText.text.toString()
        // The comma becomes a point only after the pattern has matched: "1500,5" reads as 1500.5,
        // while "1500," and ",5" fail and give null.
        sum = if (SUM.matches(text)) text.replace(',', '.').toDouble() else null
        val value = sum
        // Checked in order: not a sum, below the minimum, above the maximum; the bounds are shown
        // in the plain format.
        layout.error = when {
            text.isEmpty() -> null
            value == null -> fragment.getString(R.string.currency_input__not_sum, errorPrefixText)
            value < constraintMin -> fragment.getString(R.string.currency_input__min, errorPrefixText, Format.currency(constraintMin, true))
            value > constraintMax -> fragment.getString(R.string.currency_input__max, errorPrefixText, Format.currency(constraintMax, true))
            else -> null
        }
    }

    /** The sum in roubles; 0 while the text is not a sum. */
    fun forPayment(): Double = sum ?: 0.0

    fun forCardPayment(): Double = forPayment()

    /** The sum as Google Pay's totalPrice: "1500.00". */
    fun forGooglePay(): String = String.format(Locale.US, "%.2f", forPayment())

    companion object {
        // An integer part is required, then an optional separator with one or two digits; matches
        // tests the whole text, so surrounding spaces fail.
        private val SUM = Regex("\\d+([.,]\\d{1,2})?")
    }
}
