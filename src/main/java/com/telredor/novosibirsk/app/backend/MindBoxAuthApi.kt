package com.telredor.novosibirsk.app.backend

import com.telredor.novosibirsk.app.backend.dto.PushSubscriberData
import io.reactivex.Completable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface MindBoxAuthApi {

    @POST("mindbox/operations")
    fun performOperation(@Query("endpointId") endpointId: String,
                         @Query("operation") operation: String,
                         @Query("deviceUUID") deviceUUID: String,
                         @Body pushSubscriberData: PushSubscriberData): Completable
}
