/*
 * Fetches the account, balance and address-grouped subscriptions together and merges them into one
 * PromisedPaymentInfoModel for the promised payment screen. buildUseCaseSingleObservable combines
 * the three sources, createPromisedPaymentInfo fills the model, and hasInternetSubscription
 * decides whether the feature applies at all.
 */
package com.telredor.novosibirsk.domain.interactor.promisedpayment

import com.telredor.novosibirsk.app.backend.ServiceId
import com.telredor.novosibirsk.app.backend.UserApiRepository
import com.telredor.novosibirsk.app.backend.dto.Addresub
import com.telredor.novosibirsk.app.backend.dto.Balance
import com.telredor.novosibirsk.app.backend.repository.AccountRepository
import com.telredor.novosibirsk.domain.executor.ExecutionThread
import com.telredor.novosibirsk.domain.interactor.GetUseCaseSingle
import com.telredor.novosibirsk.domain.model.AccountModel
import com.telredor.novosibirsk.domain.model.PromisedPaymentInfoModel

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.Function3

/**
 * Синхронизация данных перед отображением Обещанного платежа
 */
class PromisedPaymentPrerequisites(
        private val accountRepository: AccountRepository, private val userApiRepository: UserApiRepository
        , override val beforeExecutionThread: ExecutionThread, override val postExecutionThread: ExecutionThread)
    : GetUseCaseSingle<PromisedPaymentInfoModel, Unit> {

    override fun buildUseCaseSingleObservable(params: Unit?): Single<PromisedPaymentInfoModel> {
        // combineLatest waits until each of the three single-value sources has emitted, so the
        // model is built once from their values. firstOrError exposes that as a Single, and an
        // error from any one source fails the whole result.
        return Flowable.combineLatest(accountRepository.getAccount().toFlowable(),
                userApiRepository.getBalance().toFlowable(),
                userApiRepository.getAddressGroupedSubscriptions().toFlowable(),
                Function3<AccountModel, Balance, List<Addresub>, PromisedPaymentInfoModel>
                { accountResource: AccountModel, balanceResource, listAddressSubResource ->
                    return@Function3 createPromisedPaymentInfo(accountResource, balanceResource, listAddressSubResource)
                }).firstOrError()
    }

    private fun createPromisedPaymentInfo(account: AccountModel,
                                          balanceResource: Balance,
                                          listAddressSubResource: List<Addresub>): PromisedPaymentInfoModel {
        // The model starts from its defaults, and the fields below are set only when the feature
        // is enabled and the balance carries a promised payment.
        val uiPromisedPaymentInfo = PromisedPaymentInfoModel()
        uiPromisedPaymentInfo.isPromisedPaymentEnabled = hasInternetSubscription(listAddressSubResource)
        if (uiPromisedPaymentInfo.isPromisedPaymentEnabled) {
            balanceResource.promisedPayment?.run {
                // A null isActive becomes false and a null amount becomes 0.0, while startDate
                // takes from as is and may stay null.
                uiPromisedPaymentInfo.isPromisedPaymentActive = isActive ?: false
                uiPromisedPaymentInfo.amount = amount ?: 0.0
                uiPromisedPaymentInfo.startDate = from
                // isCompany is copied only inside this block, so it keeps the model's default when
                // there is no internet or package subscription or no promised payment.
                uiPromisedPaymentInfo.isCompany = account.isCompany

            }
        }
        return uiPromisedPaymentInfo
    }

    private fun hasInternetSubscription(listAddressSubResource: List<Addresub>): Boolean {
        // Any address with a subscription of the internet or package service enables the feature. A
        // null subscriptions list counts as none, and an empty address list gives false.
        return listAddressSubResource.any { addresub ->
            addresub.subscriptions?.any { subscriptions -> subscriptions.serviceId == ServiceId.INTERNET || subscriptions.serviceId == ServiceId.PACKAGE }
                    ?: false
        }
    }
}
