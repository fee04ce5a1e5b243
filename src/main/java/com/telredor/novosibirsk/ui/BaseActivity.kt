package com.telredor.novosibirsk.ui

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

/**
 * The app's activities set their content from the layout given here.
 */
abstract class BaseActivity(@LayoutRes contentLayoutId: Int) : AppCompatActivity(contentLayoutId)
