package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A statement (announcement) for the user. The read flag arrives as "isRead" and is changed in
 * place by setRead when the cache learns that it was read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Statement(
    val id: Int,
    val title: String,
    val body: String,
    val date: String,
    val important: Boolean,
    @JsonProperty("isRead") private var read: Boolean
) {
    val isRead: Boolean get() = read

    fun setRead(read: Boolean) {
        this.read = read
    }
}
