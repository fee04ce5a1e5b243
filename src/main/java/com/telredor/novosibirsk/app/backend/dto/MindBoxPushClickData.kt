/*
 * Pairs an endpoint id with the PushClickInfo of one push click.
 */
package com.telredor.novosibirsk.app.backend.dto

data class MindBoxPushClickData(
    val endpointId: String,
    val pushClickInfo: PushClickInfo
)
