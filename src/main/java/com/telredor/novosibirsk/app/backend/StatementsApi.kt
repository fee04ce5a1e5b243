package com.telredor.novosibirsk.app.backend

import com.telredor.novosibirsk.app.backend.dto.Statement
import com.telredor.novosibirsk.app.backend.dto.StatementsDeleteInfo
import com.telredor.novosibirsk.app.backend.dto.StatementsReadInfo
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface StatementsApi {

    @GET("user/v2/statements")
    fun getStatements(): Single<List<Statement>>

    @POST("user/v2/statements/read")
    fun sendReadStatementsInfo(@Body statementsReadInfo: StatementsReadInfo): Completable

    @POST("user/v2/statements/delete")
    fun deleteStatements(@Body statementsDeleteInfo: StatementsDeleteInfo): Completable
}
