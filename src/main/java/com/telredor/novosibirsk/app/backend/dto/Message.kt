/*
 * Holds one message with id, title, text, publication date and read flag, all nullable and
 * mutable.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
data class Message(
    var id : String?,
    var title : String?,
    var text : String?,
    var publicationDate : Date?,
    var isRead : Boolean?
)
