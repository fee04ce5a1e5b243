/*
 * Wraps a customer's custom fields in a single required property.
 */
package com.telredor.novosibirsk.app.backend.dto

data class CustomerAction (
    val customFields: CustomerFields
)
