/*
 * Runs MindBox's AuthorizeCustomer operation for the device's installation, using the given value
 * as the customer's id, and marks the holder once the operation succeeds.
 */
package com.telredor.novosibirsk.app.push

import com.telredor.novosibirsk.domain.interactor.mindbox.MindBoxOperation
import com.telredor.novosibirsk.domain.model.CustomerModel
import com.telredor.novosibirsk.domain.model.IdsModel
import com.telredor.novosibirsk.domain.model.MindBoxOperationModel
import com.telredor.novosibirsk.domain.model.PushSubscriberModel

/**
 * Makes the customer (the login) known to MindBox as the user of the device's installation.
 */
class AuthorizePushCustomerAction(
    private val holder: PushRegistrationStateHolder,
    private val mindBoxOperation: MindBoxOperation
) : PushRegistrationAction {

    companion object {
        const val OPERATION = "AuthorizeCustomer"
    }

    override fun perform(value: String, onComplete: () -> Unit) {
        // holder.installation must already have been set by FbTokenReceived, or the !! throws. The
        // value becomes the customer's only id inside IdsModel.
        val model = MindBoxOperationModel(
            PushRegistrationStateHolder.MINDBOX_ENDPOINT_ID,
            OPERATION,
            holder.installation!!.installationId,
            PushSubscriberModel(CustomerModel(null, IdsModel(value), null), null, null, null)
        )
        mindBoxOperation.execute(completion("AuthorizePushCustomerAction") {
            // The flag is set before onComplete, so whatever onComplete starts already sees the
            // customer as authorized.
            holder.customerAuthorized = true
            onComplete()
        }, model)
    }
}
