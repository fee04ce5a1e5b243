package com.telredor.novosibirsk.app.backend.dto

/**
 * buttonUniqueKey is null when the push itself, not one of its buttons, was tapped.
 */
data class PushKeysData(
    val messageUniqueKey: String,
    val buttonUniqueKey: String?
)
