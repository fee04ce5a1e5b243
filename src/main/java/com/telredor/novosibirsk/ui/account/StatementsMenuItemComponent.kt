/*
 * Controls a toolbar menu item that shows a statements count badge. The constructor makes the item
 * visible only when the current fragment is a BaseFragment whose showStatementsMenu returns true.
 * onPrepare then fills the badge inside the item's FrameLayout action view and wires its click.
 */
package com.telredor.novosibirsk.ui.account

import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.ui.BaseFragment

class StatementsMenuItemComponent(currentFragment: Fragment?, private val statementsMenuItem: MenuItem) {

    init {
        statementsMenuItem.isVisible = currentFragment != null &&
                currentFragment is BaseFragment &&
                currentFragment.showStatementsMenu()
    }

    fun onPrepare(statementsCount: Int, onClick: (MenuItem) -> Unit) {
        val statementsMenuLayout: FrameLayout = statementsMenuItem.actionView as FrameLayout
        val statementsBackground = statementsMenuLayout.findViewById<FrameLayout>(R.id.statements_background)
        val statementsCountTv = statementsMenuLayout.findViewById<TextView>(R.id.statements_count_tv)

        // A count of zero or less hides the badge background, but the count text is still set.
        statementsBackground.visibility = if(statementsCount > 0) View.VISIBLE else View.GONE
        statementsCountTv.text = statementsCount.toString()

        // A click hides the badge here; it shows again only if onPrepare runs again with a
        // positive count.
        statementsMenuLayout.setOnClickListener {
            statementsBackground.visibility = View.GONE
            onClick.invoke(statementsMenuItem)
        }
    }
}
