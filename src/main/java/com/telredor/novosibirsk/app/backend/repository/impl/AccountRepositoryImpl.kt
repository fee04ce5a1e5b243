/*
 * Loads the account through UserApi's getAccount4 call and maps the server's answer to an
 * AccountModel with AccountMapper.
 */
package com.telredor.novosibirsk.app.backend.repository.impl

import com.telredor.novosibirsk.app.backend.UserApi
import com.telredor.novosibirsk.app.backend.repository.AccountRepository
import com.telredor.novosibirsk.domain.mapper.AccountMapper
import com.telredor.novosibirsk.domain.model.AccountModel
import io.reactivex.Single

class AccountRepositoryImpl(
        private val userApi: UserApi,
        private val accountMapper: AccountMapper
) : AccountRepository {

    override fun getAccount(): Single<AccountModel> {
        // The mapping runs on whichever thread the Single emits on. Scheduling is left to the
        // caller; for example, DataModule hands AccountGet the io and main threads.
        return userApi.getAccount4()
                .map(accountMapper::map)
    }
}
