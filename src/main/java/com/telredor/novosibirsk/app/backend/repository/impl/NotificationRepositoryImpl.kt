/*
 * Fetches the user's notification and maps it to NotificationModel, and sends an emergency notify
 * request, both through UserApi with subscription on the IO scheduler.
 */
package com.telredor.novosibirsk.app.backend.repository.impl

import com.telredor.novosibirsk.app.backend.UserApi
import com.telredor.novosibirsk.app.backend.dto.mapper.NotificationEntityMapper
import com.telredor.novosibirsk.app.backend.repository.NotificationRepository
import com.telredor.novosibirsk.domain.model.NotificationModel
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class NotificationRepositoryImpl(
        private val userApi: UserApi,
        private val mapper: NotificationEntityMapper
): NotificationRepository {

    override fun getNotification(): Single<NotificationModel> {
        // subscribeOn comes before map, so the mapping also runs on the IO thread that emits the
        // response.
        return userApi.getNotification()
                .subscribeOn(Schedulers.io())
                .map { mapper.map(it) }
    }

    override fun notify(): Completable {
        return userApi.notifyEmergency()
                .subscribeOn(Schedulers.io())
    }
}
