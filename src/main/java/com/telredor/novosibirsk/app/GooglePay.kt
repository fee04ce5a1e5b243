package com.telredor.novosibirsk.app

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The Google Pay API request (version 2) for a top-up by card through the payment gateway.
 */
object GooglePay {

    private const val GATEWAY = "sberbank"
    private const val GATEWAY_MERCHANT_ID = "YOUR_GATEWAY_MERCHANT_ID"
    private const val MERCHANT_NAME = "El Gorod"

    /**
     * The request for this price in roubles ("1500.00"); null when it can't be built.
     */
    fun getPaymentDataRequest(price: String): JSONObject? = try {
        val card = JSONObject()
            .put("type", "CARD")
            .put("parameters", JSONObject()
                .put("allowedAuthMethods", JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                .put("allowedCardNetworks", JSONArray().put("MASTERCARD").put("VISA")))
            .put("tokenizationSpecification", JSONObject()
                .put("type", "PAYMENT_GATEWAY")
                .put("parameters", JSONObject().put("gateway", GATEWAY).put("gatewayMerchantId", GATEWAY_MERCHANT_ID)))
        JSONObject()
            .put("apiVersion", 2)
            .put("apiVersionMinor", 0)
            .put("allowedPaymentMethods", JSONArray().put(card))
            .put("transactionInfo", JSONObject()
                .put("totalPrice", price)
                .put("totalPriceStatus", "FINAL")
                .put("currencyCode", "RUB")
                .put("countryCode", "RU"))
            .put("merchantInfo", JSONObject().put("merchantName", MERCHANT_NAME))
    } catch (e: JSONException) {
        null
    }
}
