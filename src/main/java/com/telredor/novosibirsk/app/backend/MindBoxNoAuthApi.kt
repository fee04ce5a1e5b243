package com.telredor.novosibirsk.app.backend

import com.telredor.novosibirsk.app.backend.dto.MindBoxInstallationData
import com.telredor.novosibirsk.app.backend.dto.PushClickInfo
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface MindBoxNoAuthApi {

    @POST("mindbox/installations")
    fun initInstallation(@Query("endpointId") endpointId: String): Single<MindBoxInstallationData>

    @POST("mindbox/push-clicks")
    fun sendPushClickInfo(@Query("endpointId") endpointId: String,
                          @Body pushClickInfo: PushClickInfo): Completable
}
