/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, so Retrofit builds each request
 * from the annotations: the verb and relative path, @Path values put in place of the braces,
 * @Query pairs added to the URL, and @Body objects serialized by the configured converter. Methods
 * returning Call must be executed or enqueued by the caller, while Single and Completable need an
 * RxJava call adapter and send the request only when subscribed. Single<T> and Completable fail
 * with an HTTP error on a non-2xx status, whereas Single<Response<…>> delivers every status as a
 * value that the caller must check.
 */
package com.telredor.novosibirsk.app.backend

import com.telredor.novosibirsk.app.backend.dto.Account
import com.telredor.novosibirsk.app.backend.dto.Addresub
import com.telredor.novosibirsk.app.backend.dto.AdressesForOrder
import com.telredor.novosibirsk.app.backend.dto.AutoPayment
import com.telredor.novosibirsk.app.backend.dto.Balance
import com.telredor.novosibirsk.app.backend.dto.CardEx
import com.telredor.novosibirsk.app.backend.dto.ChangePasswordData
import com.telredor.novosibirsk.app.backend.dto.CheckSubscriptionResponse
import com.telredor.novosibirsk.app.backend.dto.FinancialDetail
import com.telredor.novosibirsk.app.backend.dto.GetAvailableHoursParams
import com.telredor.novosibirsk.app.backend.dto.Hashsubs
import com.telredor.novosibirsk.app.backend.dto.Message
import com.telredor.novosibirsk.app.backend.dto.NotificationEntity
import com.telredor.novosibirsk.app.backend.dto.OnBoardingDto
import com.telredor.novosibirsk.app.backend.dto.PaymentParams
import com.telredor.novosibirsk.app.backend.dto.Request
import com.telredor.novosibirsk.app.backend.dto.RequestReview
import com.telredor.novosibirsk.app.backend.dto.RequestType
import com.telredor.novosibirsk.app.backend.dto.RestAvailableHoursDay
import com.telredor.novosibirsk.app.backend.dto.ResurrectionParams
import com.telredor.novosibirsk.app.backend.dto.ResurrectionResultEntity
import com.telredor.novosibirsk.app.backend.dto.SberPaymentUrl
import com.telredor.novosibirsk.app.backend.dto.SemaphoreEntity
import com.telredor.novosibirsk.app.backend.dto.ServiceGroup
import com.telredor.novosibirsk.app.backend.dto.ServiceTariff
import com.telredor.novosibirsk.app.backend.dto.SettingVB
import com.telredor.novosibirsk.app.backend.dto.StateAutotherapyEntity
import com.telredor.novosibirsk.app.backend.dto.SubscriptionRequest
import com.telredor.novosibirsk.app.backend.dto.SubscriptionsForOrder
import com.telredor.novosibirsk.app.backend.dto.Tariff
import com.telredor.novosibirsk.app.backend.dto.TvChannel
import com.telredor.novosibirsk.app.backend.dto.VoluntaryBlocking
import com.telredor.novosibirsk.app.backend.dto.VoluntaryBlockingList

import io.reactivex.Completable
import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface UserApi {

    @GET("user/v2/subscriptions/getAddressGroupedSubscriptions")
    fun getAddressGroupedSubscriptions(): Single<List<Addresub>>

    /**
     * Returns the same Account type as getAccount4, but from a different path and as a Call that
     * the caller runs itself.
     */
    @GET("user/v2/accounts/getAccount")
    fun getAccount(): Call<Account>

    @GET("user/v2/account")
    fun getAccount4(): Single<Account>

    /**
     * getBalance and getBalance2 hit the same endpoint and differ only in whether the caller
     * drives a Call or subscribes to a Single.
     */
    @GET("user/v2/accounts/getBalance")
    fun getBalance(): Call<Balance>

    @GET("user/v2/accounts/getBalance")
    fun getBalance2(): Single<Balance>

    @GET("user/v2/subscriptions/getHashGroupedSubscriptions")
    fun getHashSubscription(@Query("hash") hash: String): Single<Hashsubs>

    @GET("user/v2/userRequests/types")
    fun getRequestTypes(): Call<List<RequestType>>

    @POST("user/v2/userRequests/reviewRequest")
    fun reviewRequest(@Body requestReview: RequestReview): Completable

    @GET("user/v2/userRequests")
    fun getRequests(): Single<List<Request>>

    /**
     * Retrofit rejects a null path value with IllegalArgumentException when it builds the request,
     * so callers must pass an id despite the nullable type.
     */
    @GET("user/v2/userRequests/{id}")
    fun getRequest(@Path("id") id: Long?): Single<Request>

    @POST("user/v2/userRequests")
    fun createRequest(@Body request: Request): Completable

    /**
     * Same non-null requirement on id as getRequest.
     */
    @DELETE("user/v2/userRequests/{id}")
    fun deleteRequest(@Path("id") id: Long?): Completable

    @GET("user/v2/messages")
    fun getMessages(): Call<List<Message>>

    @POST("user/v2/credentials/changePassword")
    fun changePassword(@Body changePasswordData: ChangePasswordData): Completable

    /**
     * Both serviceIds values are fixed in the annotation, so every call sends the parameter twice
     * and callers cannot change the set.
     */
    @GET("user/v2/subscriptions/getSubscriptionsForOrder?serviceIds=0&serviceIds=20")
    fun getSubscriptionsForOrder(): Single<List<SubscriptionsForOrder>>

    @GET("user/v2/subscriptions/getAdressesForOrder")
    fun getAdressesForOrder(): Single<List<AdressesForOrder>>

    @POST("user/v2/subscriptions/checkSubscriptionCreation")
    fun checkSubscriptionCreation(@Body checkSubscription: SubscriptionRequest): Single<CheckSubscriptionResponse>

    /**
     * Returns the raw Response so the caller can read the status and body even when creation is
     * refused, unlike checkSubscriptionCreation, which parses a typed result and fails on a
     * non-2xx status.
     */
    @POST("user/v2/subscriptions/createSubscription")
    fun createSubscription(@Body subscription: SubscriptionRequest): Single<Response<ResponseBody>>

    @GET("user/v2/payments/getPaymentUrl")
    fun getPaymentUrl(@Query("pageView") pageView: String?,
                      @Query("amount") amount: Double?,
                      @Query("email") email: String?,
                      @Query("returnUrl") returnUrl: String?,
                      @Query("failUrl") failUrl: String?,
                      @Query("rememberCard") rememberCard: Boolean?,
                      @Query("cardId") cardId: String?): Single<SberPaymentUrl>

    @DELETE("user/v2/subscriptions/deleteSubscription")
    fun deleteSubscription(@Query("subscriptionId") subscriptionId: Long): Single<Response<ResponseBody>>

    /**
     * Both identifiers go in the query string, and the POST carries no body.
     */
    @POST("user/v2/subscriptions/changeEquipmentState")
    fun changeEquipmentState(@Query("subscriptionId") subscriptionId: Long,
                             @Query("stateId") stateId: Int): Single<Response<ResponseBody>>

    @DELETE("user/v2/cards/{id}")
    fun deleteCard(@Path("id") id: String): Completable

    @GET("user/v2/autopayments")
    fun getAutopayments(): Single<Response<List<AutoPayment>>>

    @POST("user/v2/autopayments")
    fun createAutopayment(@Body autoPayment: AutoPayment): Single<Response<ResponseBody>>

    /**
     * Sends a PATCH to the autopayment's id with the whole AutoPayment serialized as the body.
     */
    @PATCH("user/v2/autopayments/{id}")
    fun updateAutopayment(@Path("id") id: String, @Body autoPayment: AutoPayment): Single<Response<ResponseBody>>

    @DELETE("user/v2/autopayments/{id}")
    fun deleteAutopayment(@Path("id") id: String): Completable

    /**
     * Paths under sparta/ resolve against the same base URL as the user/v2/ ones; only the
     * relative path differs.
     */
    @GET("sparta/cards")
    fun getCardsEx(): Single<List<CardEx>>

    @POST("user/v2/payments")
    fun createPayment(@Body paymentParams: PaymentParams): Single<Response<ResponseBody>>

    /**
     * from and to are sent as strings, and a null one is left out of the query.
     */
    @GET("sparta/history/financial")
    fun getFinancialDetail(@Query("from") from: String?, @Query("to") to: String?): Single<Response<FinancialDetail>>

    /**
     * The assessment value becomes a path segment, so the rating is carried in the URL and no body
     * is sent.
     */
    @POST("feedback/rating/assessment/{assessment}")
    fun sendRate(@Path("assessment") assessment: Int): Single<Response<ResponseBody>>

    @POST("user/v2/subscriptions/payForAService")
    fun payForAService(@Query("subscriptionId") subscriptionId: Long,
                       @Query("amount") amount: Double): Single<Response<ResponseBody>>

    @GET("sparta/account/voluntaryBlocking")
    fun getAccountVoluntaryBlocking(): Single<Response<VoluntaryBlockingList>>

    /**
     * The precheck and the set call below post the same VoluntaryBlocking body to the same path;
     * only the fixed action=precheck query tells them apart.
     */
    @POST("sparta/account/voluntaryBlocking?action=precheck")
    fun precheckAccountVoluntaryBlocking(@Body vb: VoluntaryBlocking): Single<Response<ResponseBody>>

    @POST("sparta/account/voluntaryBlocking")
    fun setAccountVoluntaryBlocking(@Body vb: VoluntaryBlocking): Single<Response<ResponseBody>>

    /**
     * Although its name starts with get, this is a POST: the search parameters go in the body, and
     * the result comes back as a Call for the caller to execute.
     */
    @POST("user/v2/workorders")
    fun getAvailableHours(@Body param: GetAvailableHoursParams): Call<List<RestAvailableHoursDay>>

    /**
     * Removal uses a user/v2 path with DELETE and no body, not the sparta path used to read and
     * set blocking.
     */
    @DELETE("user/v2/account/voluntaryBlocking")
    fun removeAccountVoluntaryBlocking(): Completable

    @GET("sparta/services/groups")
    fun getServiceGroup(): Single<List<ServiceGroup>>

    @GET("sparta/services/groups/{service}")
    fun getServiceTariff(@Path("service") service: String): Single<List<ServiceTariff>>

    @GET("sparta/tariffs/{tariffId}/channels")
    fun getTvChannelsByTariffId(@Path("tariffId") tariffId: Long): Single<List<TvChannel>>

    @GET("sparta/services/{id}/tariffs")
    fun getTariffs(@Path("id") id: Int): Single<List<Tariff>>

    /**
     * Uses the same path form as getTariffs with a fixed id, but the response is parsed as
     * SubscriptionsForOrder rather than Tariff.
     */
    @GET("sparta/services/528/tariffs")
    fun getTariffVideoOnDemand(): Single<List<SubscriptionsForOrder>>

    @GET("sparta/account/voluntaryBlocking/settings")
    fun getSettingVB(): Single<SettingVB>

    @GET("sparta/alerts/emergency")
    fun getNotification(): Single<NotificationEntity>

    /**
     * The leading slash makes Retrofit resolve this path against the host root and drop any path
     * part of the base URL, unlike every other path here.
     */
    @GET("/api/onboardings")
    fun getOnBoarding(@Query("firstLaunch") firstLaunch: Boolean): Single<OnBoardingDto>

    @GET("crm-api/rest/semaphore")
    fun getSemaphore(): Single<List<SemaphoreEntity>>


    @GET("sparta/autotherapy/session/state/{se_id}")
    fun getSessionStateAutotherapy(@Path("se_id") se_id: Long): Single<StateAutotherapyEntity>

    @POST("sparta/autotherapy/v2/resurrection")
    fun resurrectSubscription(@Body param: ResurrectionParams): Single<ResurrectionResultEntity>

    @GET("sparta/autotherapy/v2/lastSession/{seId}")
    fun lastSessionSubscription(@Path("seId") seId: Long): Single<ResurrectionResultEntity>

    /**
     * A POST with no body, and completion alone signals success.
     */
    @POST("user/v2/accounts/registerPromisedPayment")
    fun registerPromisedPayment(): Completable

    /**
     * A POST with no body that completes on any 2xx status, since the response body is ignored.
     */
    @POST("sparta/alerts/emergency/notify")
    fun notifyEmergency(): Completable
}
