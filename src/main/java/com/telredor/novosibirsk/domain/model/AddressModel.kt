/*
 * A city and street, as a router's address carries them.
 */
package com.telredor.novosibirsk.domain.model

data class AddressModel(val city: String, val street: String)
