/*
 * Shared plumbing for use cases with one result: an implementation builds the Single, and execute
 * schedules it and hands the result to the caller's observer.
 */
package com.telredor.novosibirsk.domain.interactor

import com.telredor.novosibirsk.domain.executor.ExecutionThread
import io.reactivex.Single
import io.reactivex.SingleObserver

/**
 * A use case giving one value: built for the params, run on beforeExecutionThread and reported to
 * the observer on postExecutionThread.
 */
interface GetUseCaseSingle<T, P> {

    val beforeExecutionThread: ExecutionThread
    val postExecutionThread: ExecutionThread

    fun buildUseCaseSingleObservable(params: P?): Single<T>

    /**
     * subscribeOn moves the building work and subscription to the first scheduler; observeOn moves
     * onSuccess and onError to the second.
     */
    fun execute(observer: SingleObserver<T>, params: P?) {
        buildUseCaseSingleObservable(params)
                .subscribeOn(beforeExecutionThread.scheduler)
                .observeOn(postExecutionThread.scheduler)
                .subscribe(observer)
    }
}
