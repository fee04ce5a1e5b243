/*
 * Describes one hash entry with its address, phone, subscriptions, tariffs and optional blocking;
 * serviceName and subscriptions are var, so they can change after construction.
 */
package com.telredor.novosibirsk.domain.model

data class HashsubsModel(
    val hash: String,
    val ip: String,
    val address: String,
    val phoneNumber:String,
    var serviceName: String,
    val parentSubscriptionId: Long,
    var subscriptions: List<SubscriptionModel>,
    val tariffsForChange: List<TariffModel>,
    val blocking:BlockingModel?,
    val asyncOperations: List<String>,
    val hasSummer: Boolean
){
    companion object{
        /**
         * One shared instance with zero or empty values and null blocking; assigning its var
         * fields changes it for every holder.
         */
        val EMPTY = HashsubsModel(
            hash = "",
            ip = "0",
            address = "",
            phoneNumber = "",
            serviceName = "",
            parentSubscriptionId = 0,
            subscriptions = listOf(),
            tariffsForChange = listOf(),
            blocking = null,
            asyncOperations = listOf(),
            hasSummer = false
        )
    }
}
