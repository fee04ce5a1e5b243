/*
 * Forwards subscription calls to UserApi: a hash lookup returned as the raw DTO or as a mapped
 * model, TV channels by tariff, equipment state change and deletion. The last two return Retrofit
 * Response objects, so a non-2xx status arrives as a normal emission and callers must check the
 * status themselves.
 */
package com.telredor.novosibirsk.app.backend.repository.impl

import com.telredor.novosibirsk.app.backend.UserApi
import com.telredor.novosibirsk.app.backend.dto.Hashsubs
import com.telredor.novosibirsk.app.backend.dto.mapper.HashsubsMapper
import com.telredor.novosibirsk.app.backend.dto.TvChannel
import com.telredor.novosibirsk.app.backend.repository.SubscriptionRepository
import com.telredor.novosibirsk.domain.model.HashsubsModel
import io.reactivex.Single
import okhttp3.ResponseBody
import org.koin.core.KoinComponent
import retrofit2.Response

class SubscriptionRepositoryImpl(
        private val userApi: UserApi,
        private val hashsubsMapper: HashsubsMapper
): SubscriptionRepository, KoinComponent {

    override fun getHashSubscription(subscriptionHash: String): Single<Hashsubs> {
        return userApi.getHashSubscription(subscriptionHash)
    }

    override fun getHashSubscriptionModel(subscriptionHash: String): Single<HashsubsModel> {
        // Makes the same API call as getHashSubscription and then maps the Hashsubs DTO through
        // hashsubsMapper.
        return userApi.getHashSubscription(subscriptionHash).map(hashsubsMapper::map)
    }

    override fun getTvChannelsByTariffId(tariffId: Long): Single<List<TvChannel>> {
        return userApi.getTvChannelsByTariffId(tariffId)
    }

    override fun changeEquipmentState(subscriptionId: Long, stateId: Int): Single<Response<ResponseBody>> {
        // Both ids are forwarded unchanged, and the raw response body is returned for the caller
        // to read.
        return userApi.changeEquipmentState(subscriptionId, stateId)
    }

    override fun deleteSubscription(subscriptionId: Long): Single<Response<ResponseBody>> {
        // The outcome must be read from the Response, because an HTTP error is not emitted as
        // onError.
        return userApi.deleteSubscription(subscriptionId)
    }
}
