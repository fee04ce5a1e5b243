/*
 * A single pointOfContact string, wrapped as its own model type.
 */
package com.telredor.novosibirsk.domain.model

data class PointOfContactModel(val pointOfContact: String)
