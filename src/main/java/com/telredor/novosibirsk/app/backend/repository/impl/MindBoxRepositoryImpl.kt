/*
 * Forwards Mindbox calls to two Retrofit APIs: installation setup and push click reports go
 * through the no-auth API, and performOperation goes through the auth API. No mapping, scheduling
 * or caching is added, so callers get each Single or Completable exactly as the API returns it.
 */
package com.telredor.novosibirsk.app.backend.repository.impl

import com.telredor.novosibirsk.app.backend.MindBoxAuthApi
import com.telredor.novosibirsk.app.backend.MindBoxNoAuthApi
import com.telredor.novosibirsk.app.backend.dto.MindBoxInstallationData
import com.telredor.novosibirsk.app.backend.dto.PushClickInfo
import com.telredor.novosibirsk.app.backend.dto.PushSubscriberData
import com.telredor.novosibirsk.app.backend.repository.MindBoxRepository
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Query

/**
 * Реализация репозитория Mindbox
 */
class MindBoxRepositoryImpl(
        private val mindBoxNoAuthApi: MindBoxNoAuthApi,
        private val mindBoxAuthApi: MindBoxAuthApi
): MindBoxRepository {
    override fun initInstallation(endpointId: String): Single<MindBoxInstallationData> {
        return mindBoxNoAuthApi.initInstallation(endpointId)
    }

    override fun sendPushClickInfo(endpointId: String, pushClickInfo: PushClickInfo): Completable {
        return mindBoxNoAuthApi.sendPushClickInfo(endpointId, pushClickInfo)
    }

    /**
     * The Retrofit query and body annotations are repeated on this repository method, and the four
     * values go to mindBoxAuthApi.performOperation unchanged and in the same order.
     */
    override fun performOperation(
            @Query("endpointId") endpointId: String,
            @Query("operation") operation: String,
            @Query("deviceUUID") deviceUUID: String,
            @Body pushSubscriberData: PushSubscriberData
    ): Completable {
        return mindBoxAuthApi.performOperation(endpointId, operation, deviceUUID, pushSubscriberData)
    }
}
