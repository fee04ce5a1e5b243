/*
 * Loads a subscription hash from a Subming through the interactor and picks the matching
 * Subscription from it. For the two TV service ids, it also loads the tariff's channel list.
 * Results reach observers through LiveData wrapped in Resource. The equipment state change and
 * unsubscribe actions use one-shot Event wrappers. Every Rx chain goes into one
 * CompositeDisposable, which is cleared when the ViewModel is cleared.
 */
package com.telredor.novosibirsk.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.app.backend.ServiceId
import com.telredor.novosibirsk.app.backend.dto.ErrorResponse
import com.telredor.novosibirsk.app.backend.dto.Hashsubs
import com.telredor.novosibirsk.app.backend.dto.Subming
import com.telredor.novosibirsk.app.backend.dto.Subscription
import com.telredor.novosibirsk.app.backend.dto.Tariff
import com.telredor.novosibirsk.app.backend.dto.TvChannel
import com.telredor.novosibirsk.domain.interactor.SubscriptionInteractor
import com.telredor.novosibirsk.utils.Event
import com.telredor.novosibirsk.utils.TariffDependence
import com.telredor.novosibirsk.utils.TypeTextUnsubscribe
import com.fasterxml.jackson.databind.ObjectMapper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import okhttp3.ResponseBody
import retrofit2.Response

class SubscriptionViewModel(private val interactor: SubscriptionInteractor) : ViewModel() {

    companion object {
        private const val STATE_ID_BEGIN_PAYMENT = 962
    }

    private val compositeDisposable = CompositeDisposable()

    private val _hashSubscription = MutableLiveData<Resource<Hashsubs>>()
    val hashSubscription: LiveData<Resource<Hashsubs>> = _hashSubscription
    private val _listTvChannel = MutableLiveData<List<TvChannel>>()
    val listTvChannel: LiveData<List<TvChannel>> = _listTvChannel

    var hashsubs: Hashsubs? = null
        private set
    var subming: Subming? = null
        private set
    var subscription: Subscription? = null
        private set
    /**
     * The setter ignores null and 0, so a later reset never clears an id: set 15, then 0, and it
     * stays 15. It is read when the hash response arrives to choose the subscription.
     */
    var subscriptionId: Long? = null
        set(value) {
            if (value != 0L && value != null) {
                field = value
            }
        }

    /**
     * The fetch starts before subming is stored. A null subming or null hash skips the request but
     * still overwrites the stored value.
     */
    fun setSubmingAndFetchSubs(subming: Subming?) {
        subming?.hash?.let { fetchHashSubscription(it) }
        this.subming = subming
    }

    private fun fetchHashSubscription(subscriptionHash: String) {
        // Loading is posted on subscribe. Then either success is posted after the subscription is
        // resolved, or an error carrying the throwable's message.
        interactor.getHashSubscription(subscriptionHash)
                .doOnSubscribe { _hashSubscription.postValue(Resource.loading(null)) }
                .subscribe(
                        { onResponseFetchHashSubscription(it) },
                        { _hashSubscription.postValue(Resource.error(it.message, null)) }
                )
                .addTo(compositeDisposable)
    }

    private fun onResponseFetchHashSubscription(response: Hashsubs) {
        // When subscriptionId is set, the subscription with that id is taken; otherwise the first
        // in the list is taken. A null list leaves subscription null.
        subscription = subscriptionId?.let {
            response.subscriptions?.first { sub -> sub.subscriptionId == subscriptionId }
        } ?: response.subscriptions?.first()
        hashsubs = response
        // Runs before success is posted, so the channel request has already started when observers
        // react to the hash.
        checkOnListTvChannel()
        _hashSubscription.postValue(Resource.success(response))
    }

    private fun checkOnListTvChannel() {
        val serviceId = subscription?.serviceId
        if (serviceId == ServiceId.PEERSTV || serviceId == ServiceId.DIGITALTV) {
            subscription?.tariff?.let { tariff ->
                tariff.tariffId?.let {
                    fetchListTvChannel(it)
                }
            }
        }
    }

    /**
     * False both when no list has arrived yet and when it arrived empty.
     */
    fun hasListTvChannel() = _listTvChannel.value?.isNotEmpty() == true

    /**
     * Writes the last loaded channel list into the subscription's own tariff object, so the
     * returned tariff carries the channels. If none were loaded, null is written.
     */
    fun getTariff(): Tariff? {
        subscription?.tariff?.tvChannels = _listTvChannel.value
        return subscription?.tariff
    }

    private fun fetchListTvChannel(tariffId: Long) {
        // Errors are ignored, so listTvChannel keeps its previous value.
        interactor.getTvChannelsByTariffId(tariffId)
                .subscribe(
                        { _listTvChannel.postValue(it) },
                        {}
                )
                .addTo(compositeDisposable)
    }

    private val _resultChangeState = MutableLiveData<Event<Resource<Any>>>()

    /**
     * Each call fires a new request and returns the same LiveData, so observers from earlier calls
     * also see the new results.
     */
    fun getResultChangeState(subscriptionId: Long): LiveData<Event<Resource<Any>>> {
        changeEquipmentState(subscriptionId)
        return _resultChangeState
    }

    private fun changeEquipmentState(subscriptionId: Long) {
        interactor.changeEquipmentState(subscriptionId, STATE_ID_BEGIN_PAYMENT)
                .doOnSubscribe { _resultChangeState.postValue(Event(Resource.loading(null))) }
                .subscribe(
                        {
                            // Only HTTP 202 counts as success. Any other status becomes an error
                            // with the response's status message, and a transport failure posts an
                            // error with no message.
                            if (it.code() == 202) {
                                _resultChangeState.postValue(Event(Resource.success(null)))
                            } else {
                                _resultChangeState.postValue(Event(Resource.error(it.message(), null)))
                            }
                        },
                        { _resultChangeState.postValue(Event(Resource.error(null, null))) }
                ).addTo(compositeDisposable)
    }

    fun existActionForSubs(): Boolean {
        // A PACKAGE service anywhere in the loaded hash disables the action, whatever subscription
        // is selected. With no hash loaded, this check passes.
        if (hashSubscription.value?.data?.subscriptions?.any { it.serviceId == ServiceId.PACKAGE } == true) return false

        val serviceId = subscription?.serviceId
        // ServiceId, с которых отправляем заявку: 666, 667, 528
        return serviceId == ServiceId.PEERSTV || serviceId == ServiceId.DIGITALTV || serviceId == ServiceId.VIDEO_ON_DEMAND
    }

    private val _unsubscribe = MutableLiveData<Event<Resource<Any>>>()

    fun getTypeTextUnsubscribe(): TypeTextUnsubscribe {
        // Branch order matters: a promo end date wins over a tariff dependence, and a tariff
        // matching neither dependence id falls to REGULAR.
        return when {
            subscription?.promo?.planEndDate != null -> {
                TypeTextUnsubscribe.PROMO
            }
            // Подписки, зависящие от другого тарифа
            subscription?.tariff?.tariffId == TariffDependence.MEGAP4K.value -> {
                TypeTextUnsubscribe.DEPENDENCE.apply {
                    dependence = TariffDependence.MEGAP4K.dependence
                }
            }
            subscription?.tariff?.tariffId == TariffDependence.MEGOGO_4K.value -> {
                TypeTextUnsubscribe.DEPENDENCE.apply {
                    dependence = TariffDependence.MEGOGO_4K.dependence
                }
            }
            else -> {
                TypeTextUnsubscribe.REGULAR
            }
        }.apply {
            // Applied to whichever type was chosen, preferring the tariff title and falling back
            // to the service name.
            value = subscription?.tariff?.title ?: subscription?.serviceName
        }
    }

    /**
     * Like getResultChangeState, each call sends a new delete request and returns the shared
     * LiveData.
     */
    fun onUnsubscribe(): LiveData<Event<Resource<Any>>> {
        deleteSubscription()
        return _unsubscribe
    }

    private fun deleteSubscription() {
        // Without a selected subscription id, no request is made and an error is posted at once.
        subscription?.subscriptionId?.let { id ->
            interactor.deleteSubscription(id)
                    .doOnSubscribe { _unsubscribe.postValue(Event(Resource.loading(null))) }
                    .subscribe(
                            { respond -> onResponseDeleteSubscription(respond) },
                            { _unsubscribe.postValue(Event(Resource.error(null, null))) }
                    ).addTo(compositeDisposable)
        } ?: _unsubscribe.postValue(Event(Resource.error(null, null)))
    }

    private fun onResponseDeleteSubscription(response: Response<ResponseBody>) {
        when (response.code()) {
            202 -> _unsubscribe.postValue(Event(Resource.success(null)))
            409 -> {
                // On 409 the error body is parsed as ErrorResponse. Only a body whose code field
                // is 204 supplies a message, and any read or parse failure yields null through
                // runCatching.
                val errorMessage = runCatching {
                    ObjectMapper()
                            .readValue(response.errorBody()?.string(), ErrorResponse::class.java)
                            .let {
                                when (it.code) {
                                    204 -> it.message
                                    else -> null
                                }
                            }
                }.getOrNull()
                _unsubscribe.postValue(Event(Resource.error(errorMessage, null)))
            }
            else -> _unsubscribe.postValue(Event(Resource.error(null, null)))
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes pending requests so no result is posted after the ViewModel is cleared.
        compositeDisposable.clear()
    }

}
