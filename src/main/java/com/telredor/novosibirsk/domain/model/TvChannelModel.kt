/*
 * Holds a TV channel title and content URL; EMPTY gives empty values for both.
 */
package com.telredor.novosibirsk.domain.model

data class TvChannelModel(
    val title: String,
    val contentUrl: String
) {
    companion object {
        val EMPTY = TvChannelModel(
            title = "",
            contentUrl = ""
        )
    }
}
