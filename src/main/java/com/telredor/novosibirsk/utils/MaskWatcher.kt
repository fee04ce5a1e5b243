package com.telredor.novosibirsk.utils

import android.text.Editable
import android.text.TextWatcher

/**
 * Lays the typed digits out on the mask, each '#' taking one digit and the other characters put
 * in between: with "+# (###) ###-##-##", typing 79131234567 shows "+7 (913) 123-45-67". Digits
 * past the mask are dropped; deleting leaves the text as the user left it.
 */
class MaskWatcher(private val mask: String) : TextWatcher {

    private var isRunning = false
    private var isDeleting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        isDeleting = count > after
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable) {
        if (isRunning || isDeleting) return
        isRunning = true
        val digits = editable.filter { it.isDigit() }
        val masked = StringBuilder()
        var next = 0
        for (c in mask) {
            if (next == digits.length) break
            masked.append(if (c == '#') digits[next++] else c)
        }
        if (masked.toString() != editable.toString()) editable.replace(0, editable.length, masked)
        isRunning = false
    }

    companion object {
        fun phoneNumber() = MaskWatcher("+# (###) ###-##-##")
    }
}
