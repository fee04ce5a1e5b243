/*
 * Holds the autopayment being edited in a LiveData that the screen and its sheets share. It loads
 * the customer's cards through the CardsGet interactor into a Resource of CardInfo, and it returns
 * the autopayment requests as Rx streams that deliver on the main thread. Those streams are
 * returned unsubscribed, so the caller subscribes to them and disposes them. Only the cards
 * request is tied to compositeDisposable.
 */
package com.telredor.novosibirsk.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.app.backend.UserApiRepository
import com.telredor.novosibirsk.domain.interactor.CardsGet
import com.telredor.novosibirsk.domain.mapper.AutoPaymentMapper
import com.telredor.novosibirsk.domain.model.AutoPaymentModel
import com.telredor.novosibirsk.domain.model.CardModel
import com.telredor.novosibirsk.ui.account.CardInfo
import com.telredor.novosibirsk.ui.mapper.CardMapper
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response

/**
 * The autopayment screen and its bottom sheets share it: tempAutoPayment is the autopayment
 * being set up (the sheets write the picked card and day into it), cardsResult the cards to pick
 * from.
 */
class AutoPaymentViewModel(
    private val repository: UserApiRepository,
    private val autoPaymentMapper: AutoPaymentMapper,
    private val cardsGet: CardsGet,
    private val cardMapper: CardMapper
) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()
    private val _tempAutoPayment = MutableLiveData<AutoPaymentModel>()
    val tempAutoPayment: LiveData<AutoPaymentModel> = _tempAutoPayment
    /**
     * Each CardModel in the result is mapped to a CardInfo before it is published.
     */
    private val cardsObserver = AbstractViewModelSingleObserver<List<CardModel>, List<CardInfo>>(compositeDisposable) { cards ->
        cards.map { cardMapper.map(it) }
    }

    /**
     * A getter, so each read returns the observer's current LiveData.
     */
    val cardsResult: LiveData<Resource<List<CardInfo>>> get() = cardsObserver.value

    fun setTempAutoPayment(autoPayment: AutoPaymentModel) {
        _tempAutoPayment.value = autoPayment
    }

    fun updateCards() {
        // A call while a load is in flight is ignored, so repeated calls do not stack requests.
        if (!cardsObserver.isLoading()) cardsGet.execute(cardsObserver, null)
    }

    /** The customer's autopayments; a refusal comes as an HttpException. */
    fun getAutoPayments(): Single<List<AutoPaymentModel>> = repository.getAutopayments()
        .map { response -> autoPaymentMapper.map(response.body() ?: throw HttpException(response)) }
        .observeOn(AndroidSchedulers.mainThread())

    /** Sets the autopayment up, or changes it when it has an id. */
    fun saveAutoPayment(autoPayment: AutoPaymentModel): Single<Response<ResponseBody>> {
        val body = autoPaymentMapper.map(autoPayment)
        // An empty id means the autopayment is not stored yet, so it is created; otherwise the
        // stored one is replaced under its id. The raw Response is returned, so the caller checks
        // isSuccessful.
        return (if (autoPayment.id.isEmpty()) repository.createAutopayment(body) else repository.updateAutopayment(autoPayment.id, body))
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun deleteAutoPayment(id: String): Completable =
        repository.deleteAutopayment(id).observeOn(AndroidSchedulers.mainThread())

    override fun onCleared() {
        // Stops the cards request so it cannot write to LiveData after the ViewModel is gone.
        compositeDisposable.dispose()
        super.onCleared()
    }
}
