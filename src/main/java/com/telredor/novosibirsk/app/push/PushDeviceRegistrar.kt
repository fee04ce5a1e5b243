/*
 * Implements DeviceRegistrar by building one MindBoxOperation Completable: SubscribeMobilePush for
 * the stored installation, with MobilePush as the point of contact. It borrows MindBoxOperation's
 * two threads, so it runs on the same schedulers without bindings of its own. AzureRegistered runs
 * it through Koin's DeviceRegistrar binding, and execute() starts it without a caller callback.
 */
package com.telredor.novosibirsk.app.push

import android.os.Build
import com.telredor.novosibirsk.domain.interactor.mindbox.MindBoxOperation
import com.telredor.novosibirsk.domain.interactor.profile.DeviceRegistrar
import com.telredor.novosibirsk.domain.model.AppInstallationDataModel
import com.telredor.novosibirsk.domain.model.CustomerModel
import com.telredor.novosibirsk.domain.model.MindBoxOperationModel
import com.telredor.novosibirsk.domain.model.PointOfContactModel
import com.telredor.novosibirsk.domain.model.PushSubscriberModel
import io.reactivex.Completable

/**
 * Subscribes the device installed in MindBox to mobile pushes, as an installation of this app on
 * this device's vendor and model.
 */
class PushDeviceRegistrar(
    private val holder: PushRegistrationStateHolder,
    private val mindBoxOperation: MindBoxOperation
) : DeviceRegistrar {

    companion object {
        const val OPERATION = "SubscribeMobilePush"
        const val POINT_OF_CONTACT = "MobilePush"
    }

    override val beforeExecutionThread = mindBoxOperation.beforeExecutionThread
    override val postExecutionThread = mindBoxOperation.postExecutionThread

    /**
     * params is unused and may be null. holder.installation must be set, or the !! throws before
     * any Completable exists. The installation id appears twice: as the operation's device id and
     * inside the app installation data.
     */
    override fun buildUseCaseCompletableObservable(params: Unit?): Completable {
        val installationId = holder.installation!!.installationId
        return mindBoxOperation.buildUseCaseCompletableObservable(MindBoxOperationModel(
            PushRegistrationStateHolder.MINDBOX_ENDPOINT_ID,
            OPERATION,
            installationId,
            PushSubscriberModel(
                customer = CustomerModel(listOf(PointOfContactModel(POINT_OF_CONTACT)), null, null),
                smsMailing = null,
                customerAction = null,
                mobileApplicationInstallation = AppInstallationDataModel(installationId, Build.MANUFACTURER, Build.MODEL)
            )
        ))
    }

    /**
     * Starts the registration with Unit as params and a completion whose callback does nothing
     * further.
     */
    override fun execute() = execute(completion("PushDeviceRegistrar") {}, Unit)
}
