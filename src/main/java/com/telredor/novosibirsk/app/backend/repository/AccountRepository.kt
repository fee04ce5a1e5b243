/*
 * Supplies the account as one AccountModel, emitted through an RxJava Single.
 */
package com.telredor.novosibirsk.app.backend.repository

import com.telredor.novosibirsk.domain.model.AccountModel
import io.reactivex.Single

interface AccountRepository {

    fun getAccount(): Single<AccountModel>
}
