/*
 * Passes each SubscriptionRepository call through unchanged, errors included. The only thing added
 * is subscribeOn with the injected background scheduler. No observeOn follows, so results arrive
 * off the main thread and a caller must switch threads before touching views.
 */
package com.telredor.novosibirsk.domain.interactor

import com.telredor.novosibirsk.app.backend.dto.Hashsubs
import com.telredor.novosibirsk.app.backend.dto.TvChannel
import com.telredor.novosibirsk.app.backend.repository.SubscriptionRepository
import com.telredor.novosibirsk.domain.executor.ExecutionThread
import com.telredor.novosibirsk.domain.model.HashsubsModel
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The subscription calls, each run on beforeExecutionThread; callers post their results.
 */
class SubscriptionInteractor(
        private val subscriptionRepository: SubscriptionRepository,
        private val beforeExecutionThread: ExecutionThread
) {

    /**
     * Two lookups by the same hash: the raw Hashsubs DTO here, the mapped HashsubsModel just
     * below.
     */
    fun getHashSubscription(subscriptionHash: String): Single<Hashsubs> =
            subscriptionRepository.getHashSubscription(subscriptionHash).subscribeOn(beforeExecutionThread.scheduler)

    fun getHashSubscriptionModel(subscriptionHash: String): Single<HashsubsModel> =
            subscriptionRepository.getHashSubscriptionModel(subscriptionHash).subscribeOn(beforeExecutionThread.scheduler)

    fun getTvChannelsByTariffId(tariffId: Long): Single<List<TvChannel>> =
            subscriptionRepository.getTvChannelsByTariffId(tariffId).subscribeOn(beforeExecutionThread.scheduler)

    /**
     * These two return the raw Response, so the caller reads the status itself; subscribeOn only
     * chooses where the subscription starts.
     */
    fun changeEquipmentState(subscriptionId: Long, stateId: Int): Single<Response<ResponseBody>> =
            subscriptionRepository.changeEquipmentState(subscriptionId, stateId).subscribeOn(beforeExecutionThread.scheduler)

    fun deleteSubscription(subscriptionId: Long): Single<Response<ResponseBody>> =
            subscriptionRepository.deleteSubscription(subscriptionId).subscribeOn(beforeExecutionThread.scheduler)
}
