/*
 * Immutable wrapper holding exactly one customer fields value.
 */
package com.telredor.novosibirsk.domain.model

data class CustomerActionModel(
        val customFields: CustomerFieldsModel
)
