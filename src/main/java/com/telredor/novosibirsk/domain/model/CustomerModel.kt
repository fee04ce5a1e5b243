/*
 * Groups a customer's subscriptions, ids and mobile phone, any of which may be null.
 */
package com.telredor.novosibirsk.domain.model

data class CustomerModel(
    val subscriptions: List<PointOfContactModel>?,
    val ids: IdsModel?,
    val mobilePhone: String?
)
