/*
 * Shared plumbing for use cases without a result: an implementation builds the Completable, and
 * execute puts it on the two schedulers and subscribes the caller's observer.
 */
package com.telredor.novosibirsk.domain.interactor

import com.telredor.novosibirsk.domain.executor.ExecutionThread
import io.reactivex.Completable
import io.reactivex.CompletableObserver

/**
 * A use case that only completes or fails: built for the params, run on beforeExecutionThread and
 * reported to the observer on postExecutionThread.
 */
interface ExeUseCase<P> {

    val beforeExecutionThread: ExecutionThread
    val postExecutionThread: ExecutionThread

    fun buildUseCaseCompletableObservable(params: P?): Completable

    /**
     * Builds again on every call and returns nothing; to cancel, the caller keeps the observer,
     * for example a disposable one.
     */
    fun execute(observer: CompletableObserver, params: P?) {
        buildUseCaseCompletableObservable(params)
                .subscribeOn(beforeExecutionThread.scheduler)
                .observeOn(postExecutionThread.scheduler)
                .subscribe(observer)
    }
}
