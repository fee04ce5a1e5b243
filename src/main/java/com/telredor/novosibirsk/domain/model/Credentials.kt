/*
 * Login and password pair; as a data class, toString prints both.
 */
package com.telredor.novosibirsk.domain.model

data class Credentials(val login: String, val password: String)
