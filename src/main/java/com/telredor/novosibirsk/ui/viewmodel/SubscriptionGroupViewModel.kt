/*
 * Holds the state of a subscription group screen. A chosen Subming is stored, and if it has a
 * hash, the interactor's stream for that hash is subscribed and its loading, success or error
 * results are posted to LiveData. The query methods read the latest posted data to filter the
 * list, pick a title and sum fees, so they return null or defaults until a success arrives. Every
 * subscription goes into one CompositeDisposable, which is cleared in onCleared.
 */
package com.telredor.novosibirsk.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.ElGorodApplication
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.app.backend.ServiceId
import com.telredor.novosibirsk.app.backend.dto.Subming
import com.telredor.novosibirsk.domain.interactor.SubscriptionInteractor
import com.telredor.novosibirsk.domain.model.HashsubsModel
import com.telredor.novosibirsk.domain.model.SubscriptionModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class SubscriptionGroupViewModel(
    app: Application,
    private val interactor: SubscriptionInteractor
) : AndroidViewModel(app) {

    var subming: Subming? = null
        private set

    private val compositeDisposable = CompositeDisposable()

    private val _hashSubscription = MutableLiveData<Resource<HashsubsModel>>()
    val hashSubscription: LiveData<Resource<HashsubsModel>> = _hashSubscription

    fun setSubmingAndFetchSubs(subming: Subming) {
        this.subming = subming
        // With a null hash, the subming is still stored but no fetch starts, so hashSubscription
        // keeps whatever value it had before.
        subming.hash?.let { hash ->
            fetchHashSubscription(hash)
        }
    }

    fun fetchHashSubscription(subscriptionHash: String) {
        // postValue lets results arrive from any thread, since no scheduler is set here.
        interactor.getHashSubscriptionModel(subscriptionHash)
            .doOnSubscribe { _hashSubscription.postValue(Resource.loading(null)) }
            .subscribe(
                { data -> _hashSubscription.postValue(Resource.success(data)) },
                { error -> _hashSubscription.postValue(Resource.error(error.message, null)) })
            .addTo(compositeDisposable)
    }

    fun getListForShow() = hashSubscription.value?.data?.subscriptions?.filter {
        //не отображаем пакеты в списке
        it.serviceId != ServiceId.PACKAGE
    }

    fun checkParentSubsIsPackage(): Boolean = subming?.serviceId == ServiceId.PACKAGE

    fun getTitle(): String {
        // minByOrNull picks the smallest serviceId by its comparable order, so one subscription
        // decides the title. An empty or absent list falls back to your_tarif.
        return (hashSubscription.value?.data?.subscriptions?.minByOrNull { it.serviceId })?.serviceId?.let {
            getApplication<ElGorodApplication>().resources.getString(
                when (it) {
                    ServiceId.ANTIVIRUS -> R.string.tariff_info__antivirus
                    ServiceId.PEERSTV, ServiceId.DIGITALTV -> R.string.tariff_info__digitaltv
                    ServiceId.PACKAGE -> R.string.tariff_info__package
                    ServiceId.INSTALLMENT, ServiceId.LEASE -> R.string.catalog_page__title_list_i
                    else -> R.string.your_tarif
                }
            )
        } ?: getApplication<ElGorodApplication>().resources.getString(R.string.your_tarif)
    }

    /**
     * Returns null before data arrives, and an empty list sums to 0.0. Unlike getListForShow,
     * package subscriptions are counted here.
     */
    fun calcTotalCost(): Double? = hashSubscription.value?.data?.subscriptions?.map { it.monthlyFee }?.sum()

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
