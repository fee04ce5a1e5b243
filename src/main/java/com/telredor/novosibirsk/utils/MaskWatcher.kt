/*
 * A TextWatcher that rewrites the field into the masked form after every edit, keeping only the
 * digits of whatever was typed or pasted.
 */
package com.telredor.novosibirsk.utils

import android.text.Editable
import android.text.TextWatcher

/**
 * Lays the typed digits into a mask in which # stands for a digit: with "# (###) ###-##-##",
 * 79131234567 shows as "7 (913) 123-45-67". The mask's other characters are put in only before
 * a digit that follows them, so deleting works from the end.
 */
class MaskWatcher(private val mask: String) : TextWatcher {

    private var formatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable) {
        // editable.replace below calls afterTextChanged again; this flag makes that nested call
        // return at once.
        if (formatting) return
        val digits = editable.filter(Char::isDigit)
        val masked = StringBuilder()
        var next = 0
        for (m in mask) {
            // Stops as soon as the digits run out, before any literal: digits 7913 give "7 (913",
            // not "7 (913) ". Digits beyond the mask's # count are dropped.
            if (next == digits.length) break
            masked.append(if (m == '#') digits[next++] else m)
        }
        // The text is replaced only when it differs, so an already masked text is left as it is.
        if (masked.toString() != editable.toString()) {
            formatting = true
            editable.replace(0, editable.length, masked)
            formatting = false
        }
    }

    companion object {
        /** A Russian phone number, eleven digits from the country code on. */
        fun phoneNumber() = MaskWatcher("# (###) ###-##-##")
    }
}
