/*
 * Binds the single-result observer base to one type and passes each result through unchanged by
 * means of the identity mapping.
 */
package com.telredor.novosibirsk.ui.account

import com.telredor.novosibirsk.ui.viewmodel.AbstractViewModelSingleObserver
import io.reactivex.disposables.CompositeDisposable

class ViewModelObserver<T : Any>(compositeDisposable: CompositeDisposable) :
    AbstractViewModelSingleObserver<T, T>(compositeDisposable, {it})
