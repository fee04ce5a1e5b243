/*
 * A list of routers, with numberOfLockedRouter kept alongside.
 */
package com.telredor.novosibirsk.domain.model

data class BlockReviewModel(
    val routers: List<RouterReviewModel>,
    val numberOfLockedRouter: Int
)
