/*
 * Holds a blocking type code and an optional date range; every field is nullable and mutable.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable
import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
data class Blocking(
    var typeId: Int? = null, var from: Date? = null, var to: Date? = null
) : Serializable {
    /**
     * Known typeId values; the class itself never checks typeId against them.
     */
    companion object {
        const val TURNED_OFF = 4
        const val SIMPLE_BLOCK = 1
        const val USER_BLOCK = 2
        const val ADMIN_BLOCK = 3
    }
}
