package com.telredor.novosibirsk.app.analytics

/**
 * The screen names given to @Analytics.
 */
object Screen {
    const val kInfoBottomScreen = "InfoBottomScreen"
}
