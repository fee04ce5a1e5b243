/*
 * Base for activity-side handlers of fragment callbacks. It holds the activity, the activity's
 * fragment manager (read on each access) and AccountViewModel, and offers string lookup and a
 * replace in the account container that adds a back stack entry.
 */
package com.telredor.novosibirsk.ui.account.fragments.listener

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.ui.account.AccountViewModel
import com.telredor.novosibirsk.ui.utils.getCurrentActivity
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Serves a fragment's interactions from the account activity that shows it: the given activity,
 * or else the one in front when the listener is made.
 */
open class BaseInteractionListener : KoinComponent {

    val owner: FragmentActivity
    val viewModel: AccountViewModel by inject()

    val supportFragmentManager: FragmentManager get() = owner.supportFragmentManager

    /**
     * Takes the current activity at construction; the !! throws if there is none.
     */
    constructor() : this(getCurrentActivity()!!)

    constructor(owner: FragmentActivity) {
        this.owner = owner
    }

    fun getString(@StringRes resId: Int): String = owner.getString(resId)

    /**
     * Shows the fragment in the account screen's container; Back returns to the one before.
     */
    fun showFragmentInContainer(fragment: Fragment) {
        // The back stack entry is named after the fragment's simple class name. commit() is
        // asynchronous, so the fragment is not yet shown when this call returns.
        supportFragmentManager.beginTransaction()
            .addToBackStack(fragment.javaClass.simpleName)
            .replace(R.id.fragment_container, fragment).commit()
    }
}
