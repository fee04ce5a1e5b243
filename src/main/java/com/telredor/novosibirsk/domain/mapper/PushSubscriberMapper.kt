/*
 * Builds the PushSubscriberData request body from a PushSubscriberModel. The public map call hands
 * each of the four parts to a private helper. The customer part is always built, while the SMS
 * mailing, customer action and installation parts may come out null. Nested model objects are
 * rewrapped into DTO classes that each carry a single field.
 */
package com.telredor.novosibirsk.domain.mapper

import com.telredor.novosibirsk.app.backend.dto.AppInstallationData
import com.telredor.novosibirsk.app.backend.dto.CustomParameters
import com.telredor.novosibirsk.app.backend.dto.Customer
import com.telredor.novosibirsk.app.backend.dto.CustomerAction
import com.telredor.novosibirsk.app.backend.dto.CustomerFields
import com.telredor.novosibirsk.app.backend.dto.Ids
import com.telredor.novosibirsk.app.backend.dto.PointOfContact
import com.telredor.novosibirsk.app.backend.dto.PushSubscriberData
import com.telredor.novosibirsk.app.backend.dto.SmsMailing
import com.telredor.novosibirsk.domain.model.AppInstallationDataModel
import com.telredor.novosibirsk.domain.model.CustomerActionModel
import com.telredor.novosibirsk.domain.model.CustomerModel
import com.telredor.novosibirsk.domain.model.PushSubscriberModel
import com.telredor.novosibirsk.domain.model.SmsMailingModel

class PushSubscriberMapper {

    fun map(input: PushSubscriberModel): PushSubscriberData = PushSubscriberData(
            customer = mapCustomer(input.customer),
            smsMailing = mapSmsMailing(input.smsMailing),
            customerAction = mapCustomerAction(input.customerAction),
            appInstallationData = mapAppInstallationData(input.mobileApplicationInstallation)
    )

    /**
     * A null subscriptions list or ids object stays null rather than becoming empty, and each
     * subscription keeps only its pointOfContact.
     */
    private fun mapCustomer(input: CustomerModel): Customer = Customer(
            subscriptions = input.subscriptions?.map {
                PointOfContact(it.pointOfContact)
            },
            ids = input.ids?.let {
                Ids(it.clientIdentificator)
            },
            mobilePhone = input.mobilePhone
    )

    /**
     * Returns null both when the model is null and when it has no customParameters, so a missing
     * customParameters never yields an SmsMailing wrapper.
     */
    private fun mapSmsMailing(input: SmsMailingModel?): SmsMailing? = input?.customParameters?.let {
        SmsMailing(
                customParameters = CustomParameters(
                        passwordCode = it.passwordCode
                )
        )
    }

    /**
     * Follows the same rule as mapSmsMailing: a null model or null customFields yields null,
     * otherwise only information is copied.
     */
    private fun mapCustomerAction(input: CustomerActionModel?): CustomerAction? = input?.customFields?.let {
        CustomerAction(
                CustomerFields(
                        information = it.information
                )
        )
    }

    /**
     * Fed from mobileApplicationInstallation; id, vendor and model are copied without defaults.
     */
    private fun mapAppInstallationData(input: AppInstallationDataModel?) = input?.let {
        AppInstallationData(
                id = it.id,
                vendor = it.vendor,
                model = it.model
        )
    }
}
