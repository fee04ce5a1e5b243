/*
 * Fetches the current notification as a domain model. notify is a call that completes with no
 * result.
 */
package com.telredor.novosibirsk.app.backend.repository

import com.telredor.novosibirsk.domain.model.NotificationModel
import io.reactivex.Completable
import io.reactivex.Single

interface NotificationRepository {

    fun getNotification(): Single<NotificationModel>

    fun notify(): Completable
}
