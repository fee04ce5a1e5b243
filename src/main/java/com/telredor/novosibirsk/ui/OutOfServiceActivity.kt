package com.telredor.novosibirsk.ui

import com.telredor.novosibirsk.R

/**
 * Shown when the server no longer supports this version of the app: it only tells so.
 */
class OutOfServiceActivity : BaseActivity(R.layout.activity_out_of_service)
