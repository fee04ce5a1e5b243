package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Answer to a verification-code request; the token goes with the code and the new-password
 * request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PasswordRestoreToken(var token: String? = null)
