/*
 * The action a RouterCommandModel or RouterFeatureModel carries, with its value.
 */
package com.telredor.novosibirsk.domain.model

enum class RouterAction(val value: String)
