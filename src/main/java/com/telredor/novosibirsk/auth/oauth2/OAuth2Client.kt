/*
 * Both grants go through requestToken, which builds a form-encoded POST and reads every answer,
 * success or refusal, into the same OAuth2Response. The calls block the calling thread, so callers
 * run them off the main thread.
 */
package com.telredor.novosibirsk.auth.oauth2

import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Blocking calls to the OAuth2 token endpoint (baseUrl + "oauth/token"): the password grant and
 * the refresh-token grant. Network failures and unreadable answers throw IOException.
 */
class OAuth2Client(private val baseUrl: String) {

    /**
     * Each OAuth2Client owns its own OkHttpClient, with its own connection pool.
     */
    private val client = OkHttpClient()

    private val objectMapper = ObjectMapper()

    @Throws(IOException::class)
    fun requestAccessToken(login: String, password: String): OAuth2Response =
            requestToken(FormBody.Builder()
                    .add("grant_type", "password")
                    .add("username", login)
                    .add("password", password)
                    .build())

    @Throws(IOException::class)
    fun refreshToken(token: String): OAuth2Response =
            requestToken(FormBody.Builder()
                    .add("grant_type", "refresh_token")
                    .add("refresh_token", token)
                    .build())

    private fun requestToken(form: FormBody): OAuth2Response {
        // baseUrl is joined as is, so it must end with its slash for the path to come out right.
        val request = Request.Builder().url(baseUrl + "oauth/token").post(form).build()
        // execute blocks until the answer arrives, and use closes the response even when reading
        // throws. path(...).textValue() gives null for a field that is absent or not text.
        client.newCall(request).execute().use { response ->
            val json = objectMapper.readTree(response.body?.string() ?: "")
            return OAuth2Response(
                    response.isSuccessful,
                    json.path("access_token").textValue(),
                    json.path("refresh_token").textValue(),
                    json.path("error_description").textValue()
            )
        }
    }
}
