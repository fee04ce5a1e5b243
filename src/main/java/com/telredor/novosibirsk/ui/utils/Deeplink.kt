/*
 * Carries a deeplink address with a one-shot flag; being Serializable, it can travel as a Bundle
 * or Intent extra.
 */
package com.telredor.novosibirsk.ui.utils

import java.io.Serializable

/**
 * A link that an action (an onboarding slide's, a push's) hands to the account screen, which
 * performs it once: notHandled turns false when it is performed.
 */
class Deeplink(val url: String) : Serializable {
    var notHandled = true
}

fun getDeeplink(url: String) = Deeplink(url)
