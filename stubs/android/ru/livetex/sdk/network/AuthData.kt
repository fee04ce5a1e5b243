// Stand-in for the LiveTex chat SDK's ru.livetex.sdk.network.AuthData: the visitor token to connect with.
package ru.livetex.sdk.network

class AuthData private constructor(val visitorToken: String?) {

    companion object {
        @JvmStatic
        fun withVisitorToken(visitorToken: String?) = AuthData(visitorToken)
    }
}
