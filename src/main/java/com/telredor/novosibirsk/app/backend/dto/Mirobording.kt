package com.telredor.novosibirsk.app.backend.dto

/**
 * One slide of a catalog page slider; image is a drawable resource id.
 */
data class Mirobording(val title: String, val description: String, val image: Int?)
