/*
 * Holds one free-text information string as an immutable value with structural equality.
 */
package com.telredor.novosibirsk.domain.model

data class CustomerFieldsModel(val information: String)
