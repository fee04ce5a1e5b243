/*
 * Blocking record pairing a type code with a from–to date range.
 */
package com.telredor.novosibirsk.domain.model

import java.util.Date

data class BlockingModel(val typeId: Int, val from: Date, val to: Date) {
    companion object {
        /**
         * Codes for typeId; EMPTY uses 0, which matches none, and epoch dates.
         */
        const val SIMPLE_BLOCK = 1
        const val USER_BLOCK = 2
        const val ADMIN_BLOCK = 3
        const val TURNED_OFF = 4
        val EMPTY = BlockingModel(0, Date(0), Date(0))
    }

}
