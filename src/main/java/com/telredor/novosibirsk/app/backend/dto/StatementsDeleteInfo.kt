package com.telredor.novosibirsk.app.backend.dto

/**
 * Ids of the statements to delete.
 */
data class StatementsDeleteInfo(val messages: List<Long>)
