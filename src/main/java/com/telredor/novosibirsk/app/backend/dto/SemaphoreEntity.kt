/*
 * Maps a day to per-hour flags, and the LinkedHashMap keeps the hours in insertion order.
 */
package com.telredor.novosibirsk.app.backend.dto

import java.util.LinkedHashMap

data class SemaphoreEntity(var day: String = "", var hours: MutableMap<String, Boolean> = LinkedHashMap())
