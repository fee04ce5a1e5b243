/*
 * Wraps one non-null string; data-class equality compares only that string.
 */
package com.telredor.novosibirsk.app.backend.dto

data class PointOfContact(val pointOfContact: String)
