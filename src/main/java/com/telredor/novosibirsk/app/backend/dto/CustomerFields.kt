/*
 * Custom fields holding a single required information string.
 */
package com.telredor.novosibirsk.app.backend.dto

data class CustomerFields(val information: String)
