/*
 * Base class of full-screen dialogs, with the same injected loaders as BaseFragment.
 */
package com.telredor.novosibirsk.ui

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import coil.ImageLoader
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.StaticContentSource
import org.koin.android.ext.android.inject

/**
 * A dialog that covers the whole screen; closed with dismiss().
 */
abstract class BaseFullscreenFragment : DialogFragment() {

    val staticContentSource: StaticContentSource by inject()
    val imageLoader: ImageLoader by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because the style must be known before onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, R.style.FullscreenDialogTheme)
    }
}
