/*
 * Calls MindBox for a given endpoint. initInstallation returns the installation data, and the
 * other two calls report only success or failure.
 */
package com.telredor.novosibirsk.app.backend.repository

import com.telredor.novosibirsk.app.backend.dto.MindBoxInstallationData
import com.telredor.novosibirsk.app.backend.dto.PushClickInfo
import com.telredor.novosibirsk.app.backend.dto.PushSubscriberData
import io.reactivex.Completable
import io.reactivex.Single

interface MindBoxRepository {

    fun initInstallation(endpointId: String): Single<MindBoxInstallationData>

    fun sendPushClickInfo(endpointId: String, pushClickInfo: PushClickInfo): Completable

    fun performOperation(endpointId: String, operation: String, deviceUUID: String, pushSubscriberData: PushSubscriberData): Completable
}
