/*
 * Passes a user request to the UserRequestAdding use case and keeps the caller's observer in a
 * CompositeDisposable, so it is disposed when the ViewModel is cleared.
 */
package com.telredor.novosibirsk.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.telredor.novosibirsk.domain.interactor.request.UserRequestAdding
import com.telredor.novosibirsk.domain.param.RequestParam
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableCompletableObserver
import java.io.Serializable

class UserRequestViewModel(private val userRequestAdding: UserRequestAdding) : ViewModel(), Serializable {

    private val compositeDisposable = CompositeDisposable()

    fun userRequestAdd(param: RequestParam, completable: DisposableCompletableObserver) {
        // Registered before execution starts, so clearing the ViewModel disposes it even
        // mid-request.
        compositeDisposable.add(completable)
        userRequestAdding.execute(completable, param)
    }

    override fun onCleared() {
        compositeDisposable.dispose()
        super.onCleared()
    }

}
