/*
 * Declares the authenticated backend operations the app uses: balance and service payment,
 * subscriptions and tariffs, payment URLs and cards, autopayments, user requests and voluntary
 * blocking. Every operation is exposed as an RxJava Single or Completable, so each result or error
 * reaches the caller through its subscription. Some methods yield decoded DTOs, while others wrap
 * the result in a Retrofit Response so the caller can inspect the HTTP status itself.
 */
package com.telredor.novosibirsk.app.backend

import com.telredor.novosibirsk.app.backend.dto.Addresub
import com.telredor.novosibirsk.app.backend.dto.AdressesForOrder
import com.telredor.novosibirsk.app.backend.dto.AutoPayment
import com.telredor.novosibirsk.app.backend.dto.Balance
import com.telredor.novosibirsk.app.backend.dto.CardEx
import com.telredor.novosibirsk.app.backend.dto.CheckSubscriptionResponse
import com.telredor.novosibirsk.app.backend.dto.FinancialDetail
import com.telredor.novosibirsk.app.backend.dto.Request
import com.telredor.novosibirsk.app.backend.dto.SberPaymentUrl
import com.telredor.novosibirsk.app.backend.dto.ServiceGroup
import com.telredor.novosibirsk.app.backend.dto.ServiceTariff
import com.telredor.novosibirsk.app.backend.dto.SettingVB
import com.telredor.novosibirsk.app.backend.dto.SubscriptionRequest
import com.telredor.novosibirsk.app.backend.dto.SubscriptionsForOrder
import com.telredor.novosibirsk.app.backend.dto.Tariff
import com.telredor.novosibirsk.app.backend.dto.VoluntaryBlocking
import com.telredor.novosibirsk.app.backend.dto.VoluntaryBlockingList
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response

interface UserApiRepository {

    ///////////////////////// ACCOUNT ///////////////////////////////

    fun getBalance(): Single<Balance>

    /**
     * The result is a raw Response of ResponseBody, so a server-side rejection still arrives as a
     * success of the Single. The caller has to check isSuccessful and read the body.
     */
    fun payForAService(subscriptionId: Long, amount: Double): Single<Response<ResponseBody>>

    fun getAdressesForOrder(): Single<List<AdressesForOrder>>

    //////////////////////// SUBSCRIPTIONS ////////////////////////////

    fun getAddressGroupedSubscriptions(): Single<List<Addresub>>

    fun getSubscriptionsForOrder(): Single<List<SubscriptionsForOrder>>

    fun createSubscription(subscription : SubscriptionRequest) : Single<Response<ResponseBody>>

    fun getTariffVideoOnDemand(): Single<List<SubscriptionsForOrder>>

    /**
     * Sends the same SubscriptionRequest type that createSubscription takes, but returns a decoded
     * CheckSubscriptionResponse instead of a raw Response.
     */
    fun checkSubscriptionCreation(checkSubscription : SubscriptionRequest) : Single<CheckSubscriptionResponse>

    fun getTariffs(id : Int) : Single<List<Tariff>>

    ////////////////////////PAYMENTS//////////////////////////

    fun getPaymentUrl(
        amount : Double?,
        email : String?,
        returnUrl : String,
        failUrl : String,
        rememberCard : Boolean?,
        cardId : String?
    ) : Single<SberPaymentUrl>

    /**
     * Unlike getPaymentUrl, which yields an SberPaymentUrl DTO, this returns a raw Response, so
     * the outcome of the payment is read from the HTTP status and body.
     */
    fun createPayment(paymentToken : String, email : String?, amount : Double?) : Single<Response<ResponseBody>>

    ////////////////////////CARDS//////////////////////////


    fun deleteCard(id: String) : Completable
    /**
     * Wrapped in Response, so the caller sees the status code alongside the list and must handle
     * an unsuccessful status, where the body may be absent.
     */
    fun getAutopayments(): Single<Response<List<AutoPayment>>>

    /**
     * Both bounds are nullable and are passed through unchanged; their text format is set by the
     * implementation.
     */
    fun getFinancialDetail(
        from: String?,
        to: String?
    ): Single<Response<FinancialDetail>>

    fun getCards() : Single<List<CardEx>>

    /**
     * A Completable carries no value, so only completion or an error tells the caller how the
     * operation ended.
     */
    fun activatePromisedPayment(): Completable

    fun sendRate(assessment: Int) : Single<Response<ResponseBody>>

    fun getServiceGroup(): Single<List<ServiceGroup>>

    fun getServiceTariff(service: String): Single<List<ServiceTariff>>

    fun getUserRequests(): Single<List<Request>>

    /**
     * The id is nullable in this signature and in cancelUserRequst, unlike reviewUserRequest,
     * which requires a non-null id.
     */
    fun getUserRequest(id: Long?): Single<Request>

    fun cancelUserRequst(id: Long?): Completable

    /**
     * Takes the same VoluntaryBlocking object as activateVoluntaryBlocking, and both answer with a
     * raw Response for the caller to inspect.
     */
    fun precheckVoluntaryBlocking(voluntaryBlocking: VoluntaryBlocking): Single<Response<ResponseBody>>

    fun activateVoluntaryBlocking(voluntaryBlocking: VoluntaryBlocking) : Single<Response<ResponseBody>>

    fun getVoluntaryBlocking(): Single<Response<VoluntaryBlockingList>>

    fun cancelVoluntaryBlocking(): Completable

    fun reviewUserRequest(id: Long, rating: Int, comment: String?): Completable

    fun getSettingVoluntaryBlocking(): Single<SettingVB>

    fun createAutopayment(autoPayment: AutoPayment): Single<Response<ResponseBody>>

    /**
     * Delete takes only the id and completes without a value, while update takes the id plus a
     * full AutoPayment and returns the raw Response.
     */
    fun deleteAutopayment(id: String): Completable

    fun updateAutopayment(id: String, autoPayment: AutoPayment): Single<Response<ResponseBody>>
}
