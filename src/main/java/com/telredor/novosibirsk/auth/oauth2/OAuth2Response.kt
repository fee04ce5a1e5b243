package com.telredor.novosibirsk.auth.oauth2

/**
 * The token endpoint's answer. A refused grant is not successful, has no tokens and carries the
 * server's error description.
 */
class OAuth2Response(
        val isSuccessful: Boolean,
        val accessToken: String?,
        val refreshToken: String?,
        val error: String?
)
