/*
 * Loads the emergency notice for the customer's area from NotificationRepository into a Resource
 * LiveData, and offers the request to be told when the emergency ends. The load subscribes the
 * ViewModelObserver directly, and that observer's loading state guards against repeated loads. Its
 * subscriptions go into compositeDisposable, which onCleared disposes.
 */
package com.telredor.novosibirsk.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.app.backend.repository.NotificationRepository
import com.telredor.novosibirsk.domain.model.NotificationModel
import com.telredor.novosibirsk.ui.account.ViewModelObserver
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The emergency notice for the customer's area; its title is empty while there is none.
 */
class NotificationViewModel(private val notificationRepository: NotificationRepository) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()
    private val notificationResource = ViewModelObserver<NotificationModel>(compositeDisposable)

    val notification: LiveData<Resource<NotificationModel>> get() = notificationResource.value

    fun updateNotification() {
        // A call while a load is in flight is ignored.
        if (!notificationResource.isLoading()) notificationRepository.getNotification().subscribe(notificationResource)
    }

    /**
     * Asks the provider to tell the customer when the emergency is over; completes on the main
     * thread.
     */
    fun notifyEmergency(): Completable = notificationRepository.notify().observeOn(AndroidSchedulers.mainThread())

    override fun onCleared() {
        compositeDisposable.dispose()
        super.onCleared()
    }
}
