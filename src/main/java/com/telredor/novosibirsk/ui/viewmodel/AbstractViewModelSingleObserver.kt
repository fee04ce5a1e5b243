/*
 * Bridges an RxJava Single to LiveData: loading is posted on subscription, then the single result
 * is transformed and posted as success or the error is posted, and either way the subscription is
 * disposed so isLoading turns false.
 */
package com.telredor.novosibirsk.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.telredor.novosibirsk.app.backend.Resource

import io.reactivex.SingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class AbstractViewModelSingleObserver<M : Any, R : Any>(
    private val compositeDisposable: CompositeDisposable,
    private val transform: ((M) -> R)
) : SingleObserver<M> {
    private var disposable: Disposable? = null
    private val liveData = MutableLiveData<Resource<R>>()

    fun isLoading(): Boolean {
        disposable?.let {
            if (it.isDisposed.not()) {
                return true
            }
        }
        return false
    }

    val value: LiveData<Resource<R>>
        get() = liveData

    override fun onSubscribe(d: Disposable) {
        disposable = d
        compositeDisposable.add(d)
        // Loading is posted only when the LiveData holds no value yet, so a repeated request keeps
        // showing the previous result instead of switching back to loading.
        if (liveData.value == null) {
            liveData.postValue(Resource.loading(null))
        }
    }

    override fun onSuccess(t: M) {
        liveData.postValue(Resource.success(transform(t)))
        disposable?.dispose()
    }

    override fun onError(e: Throwable) {
        liveData.postValue(Resource.error(e.message, null, e))
        disposable?.dispose()
    }
}
