/*
 * Reads the signed-in customer's account as an AccountModel and runs it with the schedulers that
 * GetUseCaseSingle provides.
 */
package com.telredor.novosibirsk.domain.interactor.account

import com.telredor.novosibirsk.app.backend.repository.AccountRepository
import com.telredor.novosibirsk.domain.executor.ExecutionThread
import com.telredor.novosibirsk.domain.interactor.GetUseCaseSingle
import com.telredor.novosibirsk.domain.model.AccountModel
import io.reactivex.Single

class AccountGet(
        private val accountRepository: AccountRepository,
        override val beforeExecutionThread: ExecutionThread,
        override val postExecutionThread: ExecutionThread
) : GetUseCaseSingle<AccountModel, Unit> {

    /**
     * Needs no params, so execute may pass null.
     */
    override fun buildUseCaseSingleObservable(params: Unit?): Single<AccountModel> {
        return accountRepository.getAccount()
    }
}
