/*
 * Reads a subscription by its hash, either raw or as a domain model, lists a tariff's TV channels,
 * and changes or deletes a subscription.
 */
package com.telredor.novosibirsk.app.backend.repository

import com.telredor.novosibirsk.app.backend.dto.Hashsubs
import com.telredor.novosibirsk.app.backend.dto.TvChannel
import com.telredor.novosibirsk.domain.model.HashsubsModel
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response

interface SubscriptionRepository {

    fun getHashSubscription(subscriptionHash: String): Single<Hashsubs>

    fun getHashSubscriptionModel(subscriptionHash: String): Single<HashsubsModel>

    fun getTvChannelsByTariffId(tariffId: Long): Single<List<TvChannel>>

    /**
     * These two return the raw Retrofit Response. An HTTP error status arrives as a value, not as
     * a failure of the Single, so callers must check it themselves.
     */
    fun changeEquipmentState(subscriptionId: Long, stateId: Int): Single<Response<ResponseBody>>

    fun deleteSubscription(subscriptionId: Long): Single<Response<ResponseBody>>
}
