/*
 * Holds one StateAutotherapyType value, which callers may reassign in place.
 */
package com.telredor.novosibirsk.domain.model

data class StateAutotherapyModel(
    var state: StateAutotherapyType
)
