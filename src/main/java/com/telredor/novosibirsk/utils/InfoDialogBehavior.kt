/*
 * Maps each info-sheet case to its button text; several cases share one text, so compare the
 * constants, not value.
 */
package com.telredor.novosibirsk.utils

/**
 * What the info sheet's button does; value is the button's text.
 */
enum class InfoDialogBehavior(val value: String) {
    SUMMER("Написать в чат"),
    BLOCK_BALANCE("Пополнить счёт"),
    BLOCK_VOLUNTARY("Управлять блокировкой"),
    BLOCK_ADMIN("Написать в чат"),
    BLOCK_TURN_OFF("Написать в чат")
}
