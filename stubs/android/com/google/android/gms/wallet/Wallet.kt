// Stand-in for Google Pay (com.google.android.gms.wallet, a billing service that is not served): its pay sheet closes unpaid unless a test's own call gives it a card.
package com.google.android.gms.wallet

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject

private const val EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData"

class PaymentDataRequest private constructor(private val json: String) {
    fun toJson(): String = json

    companion object {
        @JvmStatic
        fun fromJson(json: String): PaymentDataRequest = PaymentDataRequest(json)
    }
}

class PaymentData internal constructor(private val json: String) {
    fun toJson(): String = json

    companion object {
        @JvmStatic
        fun getFromIntent(data: Intent): PaymentData? = data.getStringExtra(EXTRA_PAYMENT_DATA)?.let(::PaymentData)
    }
}

object WalletConstants {
    const val ENVIRONMENT_PRODUCTION = 1
}

object Wallet {
    class WalletOptions private constructor(val environment: Int) {
        class Builder {
            private var environment = WalletConstants.ENVIRONMENT_PRODUCTION
            fun setEnvironment(environment: Int) = apply { this.environment = environment }
            fun build() = WalletOptions(environment)
        }
    }

    @JvmStatic
    fun getPaymentsClient(activity: Activity, options: WalletOptions) = PaymentsClient()
}

class PaymentsClient internal constructor() {

    /**
     * The pay sheet for the request: the customer closes it unpaid, unless a test set
     * [nextPaymentToken], when it pays with that card in the request's first payment method.
     */
    fun loadPaymentData(request: PaymentDataRequest): Task<PaymentData> {
        // Nothing is shown and nothing leaves the process: a set token is used once and cleared,
        // and otherwise the task fails at once as if the customer had closed the Google Pay sheet.
        val token = nextPaymentToken.also { nextPaymentToken = null }
            ?: return Tasks.forException(ApiException(Status.RESULT_CANCELED))
        val method = JSONObject(request.toJson()).getJSONArray("allowedPaymentMethods").getJSONObject(0)
        val tokenization = JSONObject()
            .put("type", method.getJSONObject("tokenizationSpecification").getString("type"))
            .put("token", token)
        val paymentMethodData = JSONObject().put("type", method.getString("type")).put("tokenizationData", tokenization)
        return Tasks.forResult(PaymentData(JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0)
            .put("paymentMethodData", paymentMethodData).toString()))
    }

    companion object {
        /** Only a test's own call sets it: the gateway token of the card that the next sheet pays with, once. */
        @Volatile
        @JvmStatic
        var nextPaymentToken: String? = null
    }
}

object AutoResolveHelper {
    const val RESULT_ERROR = 1

    /**
     * Shows the sheet of the task; its result reaches the activity's onActivityResult under
     * requestCode: RESULT_OK with the payment data, or RESULT_CANCELED.
     */
    @JvmStatic
    fun resolveTask(task: Task<PaymentData>, activity: Activity, requestCode: Int) {
        task.addOnCompleteListener { done ->
            val data = Intent()
            val resultCode = if (done.isSuccessful) {
                data.putExtra(EXTRA_PAYMENT_DATA, done.result!!.toJson())
                Activity.RESULT_OK
            } else {
                Activity.RESULT_CANCELED
            }
            // As the system hands a started activity's result back
            Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Intent::class.java)
                .apply { isAccessible = true }
                .invoke(activity, requestCode, resultCode, data)
        }
    }

    /** The status of a sheet that failed; this one only closes (RESULT_CANCELED), which carries none. */
    @JvmStatic
    fun getStatusFromIntent(data: Intent?): Status? = null
}
