/*
 * Read-only record of one slide's id, text, entities and image, serializable by Java
 * serialization.
 */
package com.telredor.novosibirsk.domain.model

import java.io.Serializable

data class Slide(
    val id: Int,
    val title: String,
    val text: String,
    val entities: List<Entity>,
    val image: String
) : Serializable
