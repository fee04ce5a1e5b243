/*
 * Base class of the account activity's fragments. Each gets injected content and image loaders
 * and, on every resume, sets the title it names and has the options menu rebuilt.
 */
package com.telredor.novosibirsk.ui

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import coil.ImageLoader
import com.telredor.novosibirsk.app.backend.StaticContentSource
import org.koin.android.ext.android.inject

/**
 * A screen of the account activity: it names the toolbar's title and whether the toolbar offers
 * the statements while it is on top.
 */
abstract class BaseFragment(@LayoutRes contentLayoutId: Int) : Fragment(contentLayoutId) {

    val staticContentSource: StaticContentSource by inject()
    val imageLoader: ImageLoader by inject()

    /**
     * Called on every resume, so a fragment may return a different title each time; it only shows
     * when the activity has a support action bar.
     */
    abstract fun provideActionBarTitle(): String

    /**
     * The default for every screen that does not override it: no statements in the toolbar.
     */
    open fun showStatementsMenu(): Boolean = false

    fun setActionBarTitle() {
        (activity as? AppCompatActivity)?.supportActionBar?.title = provideActionBarTitle()
    }

    /**
     * Coming on top, also after Back, the fragment sets the title and has the menu prepared
     * again for it.
     */
    override fun onResume() {
        super.onResume()
        setActionBarTitle()
        activity?.invalidateOptionsMenu()
    }
}
