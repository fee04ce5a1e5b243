/*
 * Activates the promised payment, then polls the balance until that payment reports active, and
 * emits that Balance as a Single.
 */
package com.telredor.novosibirsk.domain.interactor.promisedpayment

import com.telredor.novosibirsk.app.backend.UserApiRepository
import com.telredor.novosibirsk.app.backend.dto.Balance
import com.telredor.novosibirsk.domain.executor.ExecutionThread
import com.telredor.novosibirsk.domain.interactor.GetUseCaseSingle

import io.reactivex.Single

import java.util.concurrent.TimeUnit

class PromisedPaymentActivate(private val userApiRepository: UserApiRepository,
                              override val beforeExecutionThread: ExecutionThread,
                              override val postExecutionThread: ExecutionThread) : GetUseCaseSingle<Balance, Unit> {

    override fun buildUseCaseSingleObservable(params: Unit?): Single<Balance> {
        // После включения услуги обновляем инфу об услуге пару раз
        return userApiRepository.activatePromisedPayment()
                .andThen(Single.defer { Single.timer(2, TimeUnit.SECONDS) }
                                 .flatMap { userApiRepository.getBalance() }
                                 .repeat()
                                 .takeUntil { it.promisedPayment?.isActive == true }
                                 .take(3)
                                 .filter { it.promisedPayment?.isActive == true }
                                 .take(1).firstOrError())
    }
}
