package com.telredor.novosibirsk.app.backend

import com.telredor.novosibirsk.app.backend.dto.PasswordRestoreToken
import com.telredor.novosibirsk.app.backend.dto.RestorePasswordResponse
import com.telredor.novosibirsk.app.backend.dto.VersionCheckInfo
import io.reactivex.Single
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The calls made before sign-in: password recovery and the app version check.
 */
interface UserApiNoAuth {

    @GET("user/v2/credentials/verificationCode")
    fun generateVerificationCode(@Query("phone") phone: String): Call<PasswordRestoreToken>

    @GET("user/v2/credentials/verificationCode/check")
    fun validateVerificationCode(@Query("token") token: String,
                                 @Query("code") code: String): Call<RestorePasswordResponse>

    @POST("user/v2/credentials/password")
    fun generatePassword(@Query("token") token: String,
                         @Query("contractIdent") contractIdent: Long?): Call<Void?>

    @GET("user/v2/app/versionCheck")
    fun appVersionCheck(): Single<Response<VersionCheckInfo>>
}
