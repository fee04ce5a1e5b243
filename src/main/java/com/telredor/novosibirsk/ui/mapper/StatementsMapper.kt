/*
 * Copies backend statements into UI models field by field, giving one output per input in the same
 * order. The last constructor argument is always false.
 */
package com.telredor.novosibirsk.ui.mapper

import com.telredor.novosibirsk.app.backend.dto.Statement
import com.telredor.novosibirsk.ui.model.StatementModel

class StatementsMapper {

    fun map(input: List<Statement>): List<StatementModel> {
        return input.map { map(it) }
    }

    fun map(input: Statement): StatementModel {
        return StatementModel(
            input.id,
            input.isRead,
            input.title,
            input.important,
            input.date,
            input.body,
            false
        )
    }
}
