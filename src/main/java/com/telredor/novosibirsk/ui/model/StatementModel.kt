package com.telredor.novosibirsk.ui.model

/**
 * A statement as the statements list shows it; isExpanded tells whether its body is open.
 */
data class StatementModel(
    val id: Int,
    val isRead: Boolean,
    val title: String,
    val important: Boolean,
    val date: String,
    val body: String,
    var isExpanded: Boolean
)
