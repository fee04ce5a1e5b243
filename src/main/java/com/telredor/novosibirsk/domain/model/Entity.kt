/*
 * Immutable type, value and deeplink triple that is Java-serializable.
 */
package com.telredor.novosibirsk.domain.model

import java.io.Serializable

data class Entity(val type: String, val value: String, val deeplink: String) : Serializable
