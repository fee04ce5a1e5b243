/*
 * Bridges an RxJava Observable to LiveData: a loading Resource is posted on first subscription,
 * each emission is mapped by transform and posted as success, and a failure is posted as error.
 * The subscription is kept locally for isLoading and in the shared CompositeDisposable so the
 * owner can cancel it.
 */
package com.telredor.novosibirsk.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.telredor.novosibirsk.app.backend.Resource

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class AbstractViewModelObserver<M : Any, R : Any>(
    private val compositeDisposable: CompositeDisposable,
    private val transform: ((M) -> R)
) : Observer<M> {

    private var disposable: Disposable? = null
    private val liveData: MutableLiveData<Resource<R>> = MutableLiveData()

    /**
     * True only between onSubscribe and the dispose in onError or onComplete; false before any
     * subscription.
     */
    fun isLoading(): Boolean {
        disposable?.let {
            if (!it.isDisposed) {
                return true
            }
        }
        return false
    }

    fun getValue(): LiveData<Resource<R>> {
        return liveData
    }

    override fun onNext(t: M) {
        liveData.postValue(Resource.success(transform(t)))
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
        compositeDisposable.add(d)
        if (liveData.value == null) {
            liveData.postValue(Resource.loading(null))
        }
    }

    override fun onError(e: Throwable) {
        liveData.postValue(Resource.error(e.message, null, e))
        disposable?.dispose()
    }

    override fun onComplete() {
        disposable?.dispose()
    }
}
