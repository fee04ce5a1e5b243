/*
 * Holds one subscription's identifiers, service, monthly fee, blocking state and flags, read from
 * JSON with unknown keys ignored, and Serializable; isMain classifies it by serviceId.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.telredor.novosibirsk.app.backend.ServiceId
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class Subming(
        var hash: String?,
        var subscriptionId: Long?,
        var ip: String?,
        var serviceId: Int?,
        var serviceName: String?,
        var description: String?,
        var monthlyFee: Double?,
        var blocking: Blocking?,
        var hasSummer: Boolean,
        var isInstallment: Boolean
) :  Serializable {

    /**
     * Returns true only for an internet, package, PPPoE or IPoE service. A null serviceId gives
     * false.
     */
    fun isMain(): Boolean {
        // Kotlin's == on Int? compares by value and treats null as unequal to each constant, so no
        // explicit null check is needed.
        return serviceId == ServiceId.INTERNET || serviceId == ServiceId.PACKAGE || serviceId == ServiceId.PPPOE || serviceId == ServiceId.IPOE
    }
}
