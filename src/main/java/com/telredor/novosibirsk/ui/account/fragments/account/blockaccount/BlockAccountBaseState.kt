/*
 * Base for the screen's mutually exclusive states: show() only reports the state through the
 * callback, so a subclass must make root visible itself, and hide() is what that callback calls on
 * the state being replaced.
 */
package com.telredor.novosibirsk.ui.account.fragments.account.blockaccount

import android.view.View

/**
 * One state of the voluntary-blocking screen, shown in its own part of the layout (root).
 * show() tells the screen that this state is now the current one, so it hides the one before.
 */
abstract class BlockAccountBaseState(
    view: View,
    private val onCurrentStateChanged: (BlockAccountBaseState) -> Unit
) {

    val root: View = view

    open fun show() {
        onCurrentStateChanged(this)
    }

    open fun hide() {
        root.visibility = View.GONE
    }
}
