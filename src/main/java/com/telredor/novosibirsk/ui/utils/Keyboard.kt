/*
 * Closes the soft keyboard for a fragment through whichever view can give a window token.
 */
package com.telredor.novosibirsk.ui.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

/**
 * Hides the soft keyboard from this fragment's window.
 */
fun Fragment.hideKeyboard() {
    // Prefers the activity's focused view, falls back to the fragment's root view, and does
    // nothing when neither exists.
    val view = activity?.currentFocus ?: view ?: return
    (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}
