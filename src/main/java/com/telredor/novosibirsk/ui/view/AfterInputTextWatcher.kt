/*
 * Gives TextWatcher empty defaults for the two pre-change callbacks, so implementers override only
 * afterTextChanged.
 */
package com.telredor.novosibirsk.ui.view

import android.text.TextWatcher

internal interface AfterInputTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
