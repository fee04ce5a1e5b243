/*
 * Wraps the unauthenticated password-restore calls of UserApiNoAuth into LiveData for the UI, and
 * adds a version check and a network-error dialog. Each of the three restore methods builds a
 * one-off anonymous NetworkBoundResource. Its createCall enqueues a Retrofit request, logs the
 * outcome through a companion formatter, and posts an ApiResponse into a MutableLiveData through
 * the main-thread executor. shouldFetch is forced to true, and the "database" is only a field on
 * that anonymous object, so no result is kept between calls.
 */
package com.telredor.novosibirsk.app.backend

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telredor.novosibirsk.app.backend.dto.PasswordRestoreToken
import com.telredor.novosibirsk.app.backend.dto.RestorePasswordResponse
import com.telredor.novosibirsk.app.backend.dto.VersionCheckInfo
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.reactivex.Single
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * This class implements a NOT authenticated network layer of the data repository via REST API
 */
class UserApiNoAuthRepository(private val restService: UserApiNoAuth,
                              private val appExecutors: AppExecutors) {

    /**
     * Holds the log tag and three formatters that each turn one Retrofit response into a single
     * log line. For a null response each returns a fixed message instead of reading from it.
     */
    companion object {
        val TAG = "user_api_no_auth"

        /**
         * A successful response reports only whether a body exists. A failed one reports the HTTP
         * code and message, so a 500 with message "Internal Server Error" gives "Got error phone
         * number response: error=500, message =Internal Server Error".
         */
        private fun logSuccessfulGenerateVerificationCodeRequest(response: Response<PasswordRestoreToken>?): String {
            return if (response == null) {
                "Empty (null) phone number response"
            } else
                StringBuilder().run {
                    if (response.isSuccessful) {
                        append("Got successful phone number response: token=")
                        // the token itself is a secret and is not written to the log
                        append(if (response.body() == null) "null" else "***")
                    } else {
                        append("Got error phone number response: error=")
                        append(response.code())
                        append(", message =")
                        append(response.message())
                    }
                    toString()
                }
        }

        /**
         * The success branch prints the phone number and the contract id list from the body, and
         * falls back to "body=null" or "null" where those are absent.
         */
        private fun logSuccessfulValidateVerificationCodeRequest(response: Response<RestorePasswordResponse>?): String {
            return if (response == null) {
                "Empty (null) verification code response"
            } else
                StringBuilder().run {
                    if (response.isSuccessful) {
                        append("Got successful verification code response: ")
                        val body = response.body()
                        if (body == null) {
                            append("body=null")
                        } else {
                            append("phoneNumber=")
                            append(body.phoneNumber)
                            append(", contractIds=")
                            if (body.contractIds == null) {
                                append("null")
                            } else {
                                append("[")
                                // withIndex puts the comma before every id except the first, so
                                // ids 12 and 34 print as [12,34] and an empty list prints as [].
                                for ((index, contractId) in body.contractIds!!.withIndex()) {
                                    if (index > 0) append(',')
                                    append(contractId)
                                }
                                append("]")
                            }
                        }
                    } else {
                        append("Got error verification code response: error=")
                        append(response.code())
                        append(", message =")
                        append(response.message())
                    }
                    toString()
                }
        }

        /**
         * The response type is Void, so a successful response has no payload to show and only
         * success or failure is logged.
         */
        private fun logSuccessfulRequestPasswordRequest(response: Response<Void?>?): String {
            return if (response == null) {
                "Empty (null) request password response"
            } else
                StringBuilder().run {
                    if (response.isSuccessful) {
                        append("Got successful request password response")
                    } else {
                        append("Got error request password response: error=")
                        append(response.code())
                        append(", message =")
                        append(response.message())
                    }
                    toString()
                }
        }
    }


    /**
     * Starts a request for a verification code for the given phone number and returns the LiveData
     * from getAsLiveData, which the caller observes for the Resource result.
     */
    fun requestVerificationCodeFor(phoneNumber: String):
            LiveData<Resource<PasswordRestoreToken>> {
        Log.v(
            TAG,
            "Sending phone number $phoneNumber"
        )
        return object :
            NetworkBoundResource<PasswordRestoreToken, PasswordRestoreToken>(appExecutors) {

            // Serves as the only storage for this request. saveCallResult fills it and loadFromDb
            // reads it, and it lives only as long as this anonymous resource.
            var savedCallResult: PasswordRestoreToken? = null

            override fun saveCallResult(item: PasswordRestoreToken) {
                savedCallResult = item
            }

            // Returning true unconditionally means the network call is made every time, whatever
            // loadFromDb held.
            override fun shouldFetch(data: PasswordRestoreToken?): Boolean = true

            // Returns a fresh LiveData holding whatever savedCallResult contains at the moment of
            // the call, which is null until saveCallResult has run.
            override fun loadFromDb(): LiveData<PasswordRestoreToken> {
                return MutableLiveData<PasswordRestoreToken>().apply {
                    value = savedCallResult
                }
            }

            override fun createCall(): LiveData<AbstractResponse<PasswordRestoreToken>> {
                val data = MutableLiveData<AbstractResponse<PasswordRestoreToken>>()
                // enqueue runs the request asynchronously, and data stays empty until one of the
                // two callbacks fires. That is why an empty holder is returned right away.
                restService.generateVerificationCode(phoneNumber).enqueue(object :
                    Callback<PasswordRestoreToken> {
                    override fun onResponse(
                        call: Call<PasswordRestoreToken>,
                        response: Response<PasswordRestoreToken>
                    ) {
                        Log.v(
                            TAG,
                            logSuccessfulGenerateVerificationCodeRequest(response)
                        )
                        // LiveData.value may only be assigned on the main thread, so the
                        // assignment is handed to the executor from mainThread() instead of being
                        // made inside the Retrofit callback.
                        appExecutors.mainThread()
                            .execute { data.value = ApiResponse(response) }
                    }

                    override fun onFailure(
                        call: Call<PasswordRestoreToken>,
                        t: Throwable
                    ) {
                        Log.v(
                            TAG,
                            "Sending phone number error",
                            t
                        )
                        // A transport failure such as no connectivity comes here rather than to
                        // onResponse. It is wrapped as an ApiResponse built from the Throwable, so
                        // observers still receive a value.
                        appExecutors.mainThread()
                            .execute { data.value = ApiResponse(t) }
                    }

                })
                return data
            }
        }.getAsLiveData()
    }

    /**
     * Follows the same pattern as requestVerificationCodeFor, sending the token and the code
     * together. The entry log names neither of them.
     */
    fun verifyCode(token: String, verificationCode: String):
            LiveData<Resource<RestorePasswordResponse>> {
        Log.v(
            TAG,
            "Sending verification code"
        )
        return object :
            NetworkBoundResource<RestorePasswordResponse, RestorePasswordResponse>(appExecutors) {

            // Holds the last saved RestorePasswordResponse for loadFromDb, and stays null until
            // saveCallResult runs.
            var savedCallResult: RestorePasswordResponse? = null

            override fun saveCallResult(item: RestorePasswordResponse) {
                savedCallResult = item
            }

            override fun shouldFetch(data: RestorePasswordResponse?): Boolean = true

            override fun loadFromDb(): LiveData<RestorePasswordResponse> {
                return MutableLiveData<RestorePasswordResponse>().apply {
                    value = savedCallResult
                }
            }

            override fun createCall(): LiveData<AbstractResponse<RestorePasswordResponse>> {
                val data = MutableLiveData<AbstractResponse<RestorePasswordResponse>>()
                restService.validateVerificationCode(token, verificationCode).enqueue(object :
                    Callback<RestorePasswordResponse> {
                    override fun onResponse(
                        call: Call<RestorePasswordResponse>,
                        response: Response<RestorePasswordResponse>
                    ) {
                        Log.v(
                            TAG,
                            logSuccessfulValidateVerificationCodeRequest(response)
                        )
                        appExecutors.mainThread()
                            .execute { data.value = ApiResponse(response) }
                    }

                    override fun onFailure(
                        call: Call<RestorePasswordResponse>,
                        t: Throwable
                    ) {
                        Log.v(
                            TAG,
                            "Sending verification code error",
                            t
                        )
                        appExecutors.mainThread()
                            .execute { data.value = ApiResponse(t) }
                    }

                })
                return data
            }
        }.getAsLiveData()
    }

    /**
     * Sends the token with a single optional contract id, while a verification response carries a
     * list of contractIds. A null contractIdent is passed to generatePassword as it is.
     */
    fun requestPassword(token: String, contractIdent : Long?):
            LiveData<Resource<Void?>> {
        Log.v(
            TAG,
            "Sending request password $contractIdent"
        )
        return object : NetworkBoundResource<Void?, Void?>(appExecutors) {

            // A Void response carries nothing to store, so there is nothing to keep here.
            override fun saveCallResult(item: Void?) {
            }

            override fun shouldFetch(data: Void?): Boolean = true

            // Always yields a null value. Success or failure can therefore be told only from the
            // Resource wrapping it, not from the data.
            override fun loadFromDb(): LiveData<Void?> {
                return MutableLiveData<Void?>().apply {
                    value = null
                }
            }

            override fun createCall(): LiveData<AbstractResponse<Void?>> {
                val data = MutableLiveData<AbstractResponse<Void?>>()
                restService.generatePassword(token, contractIdent).enqueue(object :
                    Callback<Void?> {
                    override fun onResponse(
                        call: Call<Void?>,
                        response: Response<Void?>
                    ) {
                        Log.v(
                            TAG,
                            logSuccessfulRequestPasswordRequest(response)
                        )
                        appExecutors.mainThread()
                            .execute { data.value = ApiResponse(response) }
                    }

                    override fun onFailure(
                        call: Call<Void?>,
                        t: Throwable
                    ) {
                        Log.v(
                            TAG,
                            "Sending request password error",
                            t
                        )
                        appExecutors.mainThread()
                            .execute { data.value = ApiResponse(t) }
                    }

                })
                return data
            }
        }.getAsLiveData()
    }

    /**
     * Unlike the restore calls, this returns the service's Single directly without logging or
     * LiveData. The caller must subscribe and check the Response status itself.
     */
    fun checkApiVersion(): Single<Response<VersionCheckInfo>> = restService.appVersionCheck()


    /**
     * Shows a non-LiveData modal dialog offering retry or cancel. retryHandler runs only from the
     * positive button.
     */
    fun showNetworkErrorAlert(context: Context, retryHandler: () -> Unit, cancelHandler: () -> Unit) {
        MaterialAlertDialogBuilder(context)
            .setTitle("Проблемы с связью")
            .setMessage("Невозможно связаться с сервером")
            .setPositiveButton("Повторить") { _, _ ->
                Log.i("tag", "retry request")
                retryHandler()
            }
            .setNegativeButton("Отменить") { dialog, which ->
                Log.i("tag", "retry request")
                // The negative button dismisses the dialog, and Android reports a button dismissal
                // as a dismiss rather than a cancel. So this call and the cancel listener below do
                // not both fire for one tap.
                cancelHandler()
            }
            .setOnCancelListener {
                // Covers a cancel without a button, such as the back key or a touch outside the
                // dialog, so that path also reaches cancelHandler.
                cancelHandler()
            }
            .create().show()
    }

}
