/*
 * Shows a Material snackbar anchored on this view, with a single action button that runs the given
 * lambda when tapped.
 */
package com.telredor.novosibirsk.ui.utils

import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Shows a snackbar under this view's nearest suitable parent, with one action.
 */
fun View.showSnackBar(text: String, duration: Int, actionText: String, action: () -> Unit) {
    Snackbar.make(this, text, duration)
        .setAction(actionText) { action() }
        .show()
}
