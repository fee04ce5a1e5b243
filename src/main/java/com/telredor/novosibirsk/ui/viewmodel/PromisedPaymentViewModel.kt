/*
 * Loads whether a promised payment is offered or active through PromisedPaymentPrerequisites into
 * a shared LiveData, and activates the payment through PromisedPaymentActivate. Both run through
 * ViewModelObserver instances tied to compositeDisposable, so onCleared stops whatever is still
 * running.
 */
package com.telredor.novosibirsk.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.app.backend.dto.Balance
import com.telredor.novosibirsk.domain.interactor.promisedpayment.PromisedPaymentActivate
import com.telredor.novosibirsk.domain.interactor.promisedpayment.PromisedPaymentPrerequisites
import com.telredor.novosibirsk.domain.model.PromisedPaymentInfoModel
import com.telredor.novosibirsk.ui.account.ViewModelObserver
import io.reactivex.disposables.CompositeDisposable

/**
 * The promised payment: whether the customer is offered it or has it, and taking it.
 */
class PromisedPaymentViewModel(
    private val promisedPaymentPrerequisites: PromisedPaymentPrerequisites,
    private val promisedPaymentActivate: PromisedPaymentActivate
) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()
    private val infoResource = ViewModelObserver<PromisedPaymentInfoModel>(compositeDisposable)

    val info: LiveData<Resource<PromisedPaymentInfoModel>> get() = infoResource.value

    fun updateInfo() {
        // A call while the info is loading is ignored.
        if (!infoResource.isLoading()) promisedPaymentPrerequisites.execute(infoResource, null)
    }

    /**
     * Takes the promised payment; succeeds with the balance once it shows the payment active.
     */
    fun activate(): LiveData<Resource<Balance>> {
        // A new observer for each call and no loading guard: every call starts its own activation,
        // and the returned LiveData reports only that activation.
        val result = ViewModelObserver<Balance>(compositeDisposable)
        promisedPaymentActivate.execute(result, null)
        return result.value
    }

    override fun onCleared() {
        compositeDisposable.dispose()
        super.onCleared()
    }
}
