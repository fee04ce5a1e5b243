/*
 * Implements UserApiRepository by forwarding each call to a REST service built from the base URL
 * string resource, adding subscribeOn(Schedulers.io()) so the network work starts on RxJava's IO
 * pool instead of the subscriber's thread. One service instance, created when the repository is
 * constructed, is shared by almost every method, while getCards builds its own with a timeout
 * argument of 5. Most methods pass their arguments through unchanged; the payment methods add
 * fixed values. reviewUserRequest and sendRate return the service stream without subscribeOn, so
 * they run on whatever scheduler the caller subscribes on.
 */
package com.telredor.novosibirsk.app.backend

import android.content.Context
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.dto.Addresub
import com.telredor.novosibirsk.app.backend.dto.AdressesForOrder
import com.telredor.novosibirsk.app.backend.dto.AutoPayment
import com.telredor.novosibirsk.app.backend.dto.Balance
import com.telredor.novosibirsk.app.backend.dto.CardEx
import com.telredor.novosibirsk.app.backend.dto.CheckSubscriptionResponse
import com.telredor.novosibirsk.app.backend.dto.FinancialDetail
import com.telredor.novosibirsk.app.backend.dto.PaymentParams
import com.telredor.novosibirsk.app.backend.dto.Request
import com.telredor.novosibirsk.app.backend.dto.RequestReview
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
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.koin.core.KoinComponent
import retrofit2.Response

/**
 * KoinComponent supplies getKoin(), which this class uses to resolve both the factory and the
 * application Context.
 */
class UserApiRepositoryImpl : UserApiRepository, KoinComponent {

    companion object {
        val TAG = "user_api"
    }

    /**
     * The factory is lazy, but restService below reads it while the object is being constructed,
     * so Koin must already have UserApiFactory and Context registered when this repository is
     * created, or construction throws.
     */
    private val userApiFactory by lazy { getKoin().rootScope.get<UserApiFactory>() }
    /**
     * Created once per repository and reused by every call except getCards. A change to the
     * base_url resource therefore affects only repositories built after that change.
     */
    private val restService = userApiFactory.getApiByClass(getKoin().get<Context>().getString(R.string.base_url), clazz = UserApi::class.java)

    override fun getBalance(): Single<Balance> = restService.getBalance2().subscribeOn(Schedulers.io())

    override fun getSettingVoluntaryBlocking(): Single<SettingVB> =
        restService.getSettingVB().subscribeOn(Schedulers.io())

    override fun getAddressGroupedSubscriptions(): Single<List<Addresub>> =
        restService.getAddressGroupedSubscriptions().subscribeOn(Schedulers.io())

    /**
     * These methods keep the Retrofit Response wrapper. With Retrofit's Rx adapter, a non-2xx
     * reply then arrives as a value rather than an error, so callers must check the status code
     * themselves.
     */
    override fun getVoluntaryBlocking(): Single<Response<VoluntaryBlockingList>> =
        restService.getAccountVoluntaryBlocking().subscribeOn(Schedulers.io())

    override fun precheckVoluntaryBlocking(voluntaryBlocking: VoluntaryBlocking): Single<Response<ResponseBody>> =
        restService.precheckAccountVoluntaryBlocking(voluntaryBlocking).subscribeOn(Schedulers.io())

    override fun activateVoluntaryBlocking(voluntaryBlocking: VoluntaryBlocking): Single<Response<ResponseBody>> =
        restService.setAccountVoluntaryBlocking(voluntaryBlocking).subscribeOn(Schedulers.io())

    /**
     * Completable results signal only success or failure. Any response body is not exposed to the
     * caller.
     */
    override fun cancelVoluntaryBlocking(): Completable =
        restService.removeAccountVoluntaryBlocking().subscribeOn(Schedulers.io())

    override fun getAutopayments(): Single<Response<List<AutoPayment>>> =
        restService.getAutopayments().subscribeOn(Schedulers.io())

    override fun createAutopayment(autoPayment: AutoPayment): Single<Response<ResponseBody>> =
        restService.createAutopayment(autoPayment).subscribeOn(Schedulers.io())

    override fun deleteAutopayment(id: String): Completable =
        restService.deleteAutopayment(id).subscribeOn(Schedulers.io())

    override fun updateAutopayment(
        id: String,
        autoPayment: AutoPayment
    ): Single<Response<ResponseBody>> =
        restService.updateAutopayment(id, autoPayment).subscribeOn(Schedulers.io())

    /**
     * Each call builds a fresh service with timeout = 5. Every other method keeps the factory's
     * default timeout through the shared restService.
     */
    override fun getCards(): Single<List<CardEx>> =
        userApiFactory.getApiByClass(getKoin().get<Context>().getString(R.string.base_url), timeout = 5, clazz = UserApi::class.java)
            .getCardsEx()
            .subscribeOn(Schedulers.io())

    override fun getUserRequests() =
        restService.getRequests().subscribeOn(Schedulers.io())

    override fun activatePromisedPayment(): Completable =
        restService.registerPromisedPayment().subscribeOn(Schedulers.io())

    override fun deleteCard(id: String): Completable =
        restService.deleteCard(id).subscribeOn(Schedulers.io())

    /**
     * pageView is always "MOBILE". The nullable amount, email, rememberCard and cardId are
     * forwarded as given, so their null handling is left to the service.
     */
    override fun getPaymentUrl(
        amount: Double?,
        email: String?,
        returnUrl: String,
        failUrl: String,
        rememberCard: Boolean?,
        cardId: String?
    ): Single<SberPaymentUrl> =
        restService.getPaymentUrl(
            pageView = "MOBILE",
            amount = amount,
            email = email,
            returnUrl = returnUrl,
            failUrl = failUrl,
            rememberCard = rememberCard,
            cardId = cardId
        ).subscribeOn(Schedulers.io())

    /**
     * PaymentParams takes a constant 2, then email, amount and the token, an order unlike this
     * method's parameters. Reordering the PaymentParams fields would shift these values without
     * any compile error while the types still line up.
     */
    override fun createPayment(
        paymentToken: String,
        email: String?,
        amount: Double?
    ) = restService.createPayment(PaymentParams(2, email, amount, paymentToken))
        .subscribeOn(Schedulers.io())

    /**
     * A null id is passed on as-is, and the service decides what that request means.
     */
    override fun getUserRequest(id: Long?): Single<Request> =
        restService.getRequest(id).subscribeOn(Schedulers.io())

    override fun cancelUserRequst(id: Long?): Completable =
        restService.deleteRequest(id).subscribeOn(Schedulers.io())

    /**
     * The RequestReview is built from id, rating and comment in that order. The comment may be
     * null.
     */
    override fun reviewUserRequest(id: Long, rating: Int, comment: String?): Completable =
        restService.reviewRequest(RequestReview(id, rating, comment))

    /**
     * The return type is inferred from UserApi.sendRate, so changing that declaration silently
     * changes this override's type.
     */
    override fun sendRate(assessment: Int) = restService.sendRate(assessment)

    override fun getTariffs(id: Int): Single<List<Tariff>> =
        restService.getTariffs(id).subscribeOn(Schedulers.io())

    override fun getTariffVideoOnDemand(): Single<List<SubscriptionsForOrder>> =
        restService.getTariffVideoOnDemand().subscribeOn(Schedulers.io())

    override fun checkSubscriptionCreation(checkSubscription: SubscriptionRequest): Single<CheckSubscriptionResponse> =
        restService.checkSubscriptionCreation(checkSubscription).subscribeOn(Schedulers.io())

    override fun createSubscription(subscription: SubscriptionRequest): Single<Response<ResponseBody>> =
        restService.createSubscription(subscription).subscribeOn(Schedulers.io())

    override fun getSubscriptionsForOrder(): Single<List<SubscriptionsForOrder>> =
        restService.getSubscriptionsForOrder().subscribeOn(Schedulers.io())

    override fun getAdressesForOrder(): Single<List<AdressesForOrder>> =
        restService.getAdressesForOrder().subscribeOn(Schedulers.io())

    override fun getServiceGroup(): Single<List<ServiceGroup>> =
        restService.getServiceGroup().subscribeOn(Schedulers.io())

    override fun getServiceTariff(service: String): Single<List<ServiceTariff>> =
        restService.getServiceTariff(service).subscribeOn(Schedulers.io())
    /**
     * from and to are nullable strings forwarded untouched. Their format is whatever the service
     * expects.
     */
    override fun getFinancialDetail(from: String?, to: String?): Single<Response<FinancialDetail>> =
        restService.getFinancialDetail(from, to).subscribeOn(Schedulers.io())

    /**
     * The amount is sent as a Double together with the subscription id. The raw Response lets
     * callers inspect the status code.
     */
    override fun payForAService(subscriptionId: Long, amount: Double): Single<Response<ResponseBody>> =
        restService.payForAService(subscriptionId, amount).subscribeOn(Schedulers.io())
}
