/*
 * Holds the state behind the account screens: balance, account, addresses with their
 * subscriptions, cards, statements, user requests, the service catalogue, financial detail and a
 * subscription order being built. Fetch and update methods subscribe to repository or interactor
 * streams and post Resource values (loading, then success or error) into LiveData that the screens
 * observe. Every subscription goes into one CompositeDisposable, which onCleared disposes. The
 * order flow runs setNewSubs, optionally onSubsChangedAddress, then fetchPossibilitySubscription
 * and createSubscription, all working on the one request held in _newSubs and reading
 * subscriptionsForOrderList and adressesForOrder, which must be filled beforehand.
 */
package com.telredor.novosibirsk.ui.account

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.app.backend.ServiceId
import com.telredor.novosibirsk.app.backend.UserApiRepository
import com.telredor.novosibirsk.app.backend.dto.Addresub
import com.telredor.novosibirsk.app.backend.dto.AdressesForOrder
import com.telredor.novosibirsk.app.backend.dto.Balance
import com.telredor.novosibirsk.app.backend.dto.CheckSubscriptionResponse
import com.telredor.novosibirsk.app.backend.dto.DatePeriod
import com.telredor.novosibirsk.app.backend.dto.FinancialDetail
import com.telredor.novosibirsk.app.backend.dto.MindBoxPushClickData
import com.telredor.novosibirsk.app.backend.dto.PendingGooglePayPaymentInfo
import com.telredor.novosibirsk.app.backend.dto.PushClickInfo
import com.telredor.novosibirsk.app.backend.dto.PushKeysData
import com.telredor.novosibirsk.app.backend.dto.Request
import com.telredor.novosibirsk.app.backend.dto.SberPaymentUrl
import com.telredor.novosibirsk.app.backend.dto.ServiceGroup
import com.telredor.novosibirsk.app.backend.dto.ServiceTariff
import com.telredor.novosibirsk.app.backend.dto.Statement
import com.telredor.novosibirsk.app.backend.dto.SubscriptionRequest
import com.telredor.novosibirsk.app.backend.dto.SubscriptionsForOrder
import com.telredor.novosibirsk.app.backend.dto.Tariff
import com.telredor.novosibirsk.domain.interactor.CardsGet
import com.telredor.novosibirsk.domain.interactor.account.AccountGet
import com.telredor.novosibirsk.domain.interactor.mindbox.MindBoxPushClick
import com.telredor.novosibirsk.domain.interactor.statements.StatementsCache
import com.telredor.novosibirsk.domain.model.AccountModel
import com.telredor.novosibirsk.domain.model.CardModel
import com.telredor.novosibirsk.ui.mapper.CardMapper
import com.telredor.novosibirsk.ui.utils.Deeplink
import com.telredor.novosibirsk.ui.viewmodel.AbstractViewModelSingleObserver
import com.telredor.novosibirsk.utils.AutoPaymentSetupAction
import com.telredor.novosibirsk.utils.FinancialDateType
import com.telredor.novosibirsk.utils.Format
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.koin.core.KoinComponent
import retrofit2.Response

/**
 * Also answers SubscriptionInfo.SubViewModel about which address entries are expanded, so that
 * state lives as long as the ViewModel rather than the view.
 */
class AccountViewModel(
    private var repository: UserApiRepository,
    private val accountGet: AccountGet,
    private val statementsCache: StatementsCache,
    private val mindBoxPushClick: MindBoxPushClick,
    private val cardsGet: CardsGet,
    private val cardMapper: CardMapper
) : ViewModel(), SubscriptionInfo.SubViewModel, KoinComponent {
	
	companion object {
		/**
		 * Label used as the description and connect address when no address is chosen or none can
		 * be resolved.
		 */
		const val OTHER_ADDRESS = "Другой адрес"
		val TAG: String = AccountViewModel::class.java.simpleName
	}
	
	/**
	 * Each load below is added here, so disposing it in onCleared cancels every request still
	 * running.
	 */
	private val compositeDisposable = CompositeDisposable()
	private val accountResource = ViewModelObserver<AccountModel>(compositeDisposable)
	private val balanceResource = ViewModelObserver<Balance>(compositeDisposable)
	private val addressubsResource = ViewModelObserver<List<Addresub>>(compositeDisposable)
	/**
	 * Converts each CardModel to a CardInfo through cardMapper, so getCardList delivers UI models
	 * rather than domain ones.
	 */
	private val cardsObserver = AbstractViewModelSingleObserver<List<CardModel>, List<CardInfo>>(compositeDisposable){
		cardsList ->
		cardsList.map { cardMapper.map(it) }
	}
	private val userRequestsResource = ViewModelObserver<List<Request>>(compositeDisposable)
	private val statementsResource = ViewModelObserver<List<Statement>>(compositeDisposable)
	/**
	 * Keeps the whole Retrofit Response, so observers can read the HTTP status as well as the
	 * body.
	 */
	private val financialDetail = MutableLiveData<Resource<Response<FinancialDetail>>>()
	var deeplink: Deeplink? = null
		private set
	/**
	 * A flat list that mixes date header strings with the transactions under them, built by
	 * initGroupedFinancialDetail.
	 */
	private val groupedFinancialDetail = MutableLiveData<Resource<List<Any>>>()

	// ERROR once one of the balance screen's three loads failed, SUCCESS once all three succeeded
	private val balanceFragmentDataStatus = MediatorLiveData<Resource.Status>().apply {
		// The three LiveData are read once, here. A MediatorLiveData only listens to its sources
		// while it has an active observer itself.
		val loads = listOf(balanceResource.value, accountResource.value, addressubsResource.value)
		loads.forEach { load ->
			addSource(load) {
				// Statuses are re-read from all three sources on every change. For example,
				// [SUCCESS, LOADING, null] gives LOADING, and [SUCCESS, ERROR, LOADING] gives
				// ERROR.
				val statuses = loads.map { it.value?.status }
				value = when {
					Resource.Status.ERROR in statuses -> Resource.Status.ERROR
					statuses.all { it == Resource.Status.SUCCESS } -> Resource.Status.SUCCESS
					else -> Resource.Status.LOADING
				}
			}
		}
	}
	/**
	 * Holds the one request detail that is shown. getUserRequest reuses it when it already holds
	 * that id.
	 */
	var userRequest = MutableLiveData<Resource<Request>>()
	private val serviceGroup = MutableLiveData<Resource<List<ServiceGroup>>>()
	val serviceTariff = MutableLiveData<Resource<List<ServiceTariff>>>()
	val tariffVideo = MutableLiveData<Resource<List<SubscriptionsForOrder>>>()
	val subscriptionsForOrder = MutableLiveData<Resource<List<SubscriptionsForOrder>>>()
	/**
	 * Filled by callers rather than by fetchSubscriptionsForOrder. setNewSubs and
	 * onSubsChangedAddress look entries up in it by description.
	 */
	var subscriptionsForOrderList = ArrayList<SubscriptionsForOrder>()
	val adressesForOrder = MutableLiveData<Resource<List<AdressesForOrder>>>()
    val possibilitySubscription = MutableLiveData<Resource<CheckSubscriptionResponse>>()
	/**
	 * The order being built. onSubsChangedAddress and createSubscription change this object in
	 * place.
	 */
	private val _newSubs = MutableLiveData<SubscriptionRequest>()
	val newSubs: LiveData<SubscriptionRequest> = _newSubs

	var balanceScrollY = 0
	var pendingGooglePayPaymentInfo: PendingGooglePayPaymentInfo? = null
		private set

	fun setPendingGooglePayPaymentInfo(info: PendingGooglePayPaymentInfo?) {
		pendingGooglePayPaymentInfo = info
	}

	fun setDeeplink(deeplink: Deeplink) {
		this.deeplink = deeplink
	}

	/**
	 * Each of the three loads starts unless it is already running. A finished load, successful or
	 * failed, is requested again on every call, so each call refreshes the screen.
	 */
	fun getBalanceFragmentData(): LiveData<Resource.Status> {
		if(!balanceResource.isLoading())repository.getBalance().subscribe(balanceResource)
		if(!accountResource.isLoading())accountGet.execute(accountResource, null)
		if(!addressubsResource.isLoading())repository.getAddressGroupedSubscriptions().subscribe(addressubsResource)

		return balanceFragmentDataStatus
	}
	
	// A new observer per request, since a disposable observer can only be subscribed once
	private val sendPushClickObserver: DisposableCompletableObserver
		get() = object: DisposableCompletableObserver() {
		override
		fun onComplete() {
			Log.d(TAG, "push click sending complete")
		}
		
		override
		fun onError(throwable: Throwable) {
			Log.e(TAG, "push click sending error: $throwable")
		}
	}

	/**
	 * Returns the LiveData without loading anything; updateStatements fills it.
	 */
	fun getStatements(): LiveData<Resource<List<Statement>>> = statementsResource.value

	fun updateStatements(){
		if(!statementsResource.isLoading()) statementsCache.execute(statementsResource, null)
	}

	fun getAccount(): LiveData<Resource<AccountModel>> = accountResource.value

	/**
	 * The JvmName gives Java callers account(), which keeps this getter from clashing on the JVM
	 * with the function getAccount().
	 */
	val account: LiveData<Resource<AccountModel>> @JvmName("account") get() = getAccount()

	val balance: LiveData<Resource<Balance>> get() = balanceResource.value

	fun getAddressubs(): LiveData<Resource<List<Addresub>>> = addressubsResource.value

	fun getCardList(): LiveData<Resource<List<CardInfo>>> = cardsObserver.value

    fun updateCardList(){
        if(!cardsObserver.isLoading()){
            cardsGet.execute(cardsObserver, null)
        }
    }

	/**
	 * The changed auto-payment state is held by cardsGet, so card screens sharing that interactor
	 * see the same value.
	 */
	fun getChangedAutoPaymentData(): Pair<String,AutoPaymentSetupAction>? = cardsGet.getChangedAutoPaymentData()

	fun setChangedAutoPaymentData(value: Pair<String,AutoPaymentSetupAction>?) {
		cardsGet.setChangedAutoPaymentData(value)
	}

	fun updateAutoPaymentStatus(cards: List<CardInfo>) {
		cardsGet.updateAutoPaymentStatus(cards)
	}

	/**
	 * Unlike getBalanceFragmentData, this subscribes even while a balance load is running.
	 */
	fun updateBalance() {
		repository.getBalance().subscribe(balanceResource)
	}

	/**
	 * Keyed by Addresub equality. An entry that was never set reads as collapsed.
	 */
	private val expandedAdresubs = HashMap<Addresub, Boolean>()

	override
	fun isAddresubExpanded(addresub: Addresub): Boolean {
		return expandedAdresubs[addresub] ?: false
	}

	override
	fun setAddresubExpanded(addresub: Addresub, isExpanded: Boolean) {
		expandedAdresubs[addresub] = isExpanded
	}
	
	/**
	 * The result is delivered on the main thread. The caller subscribes to it and owns the
	 * disposal.
	 */
	fun getPaymentUrl(amount: Double, email: String, returnUrl: String, failUrl: String, rememberCard: Boolean?, cardId: String?): Single<SberPaymentUrl> =
		repository.getPaymentUrl(amount, email, returnUrl, failUrl, rememberCard, cardId).observeOn(AndroidSchedulers.mainThread())

	/**
	 * Each call returns its own LiveData. The subscription is still added to compositeDisposable,
	 * so it is cancelled with the ViewModel. An error carries only the throwable's message.
	 */
	fun createPayment(paymentToken: String, email: String, amount: Double?): LiveData<Resource<Response<ResponseBody>>> {
		val result = MutableLiveData<Resource<Response<ResponseBody>>>()
		repository.createPayment(paymentToken, email, amount)
			.doOnSubscribe { result.postValue(Resource.loading(null)) }
			.subscribe(
				{ response ->
					result.postValue(Resource.success(response))
				},
				{ throwable ->
					result.postValue(Resource.error(throwable.message, null))
				}
			)
			.addTo(compositeDisposable)
		return result
	}

	/**
	 * The returned Completables are not subscribed here; nothing is sent until the caller
	 * subscribes.
	 */
	fun deleteCard(id: String): Completable {
		return repository.deleteCard(id)
	}

	fun issueCancel(id: Long?): Completable {
		return repository.cancelUserRequst(id)
	}

	fun sendIssueComment(issueId: Long, rating: Int, comment: String?): Completable {
		return repository.reviewUserRequest(issueId, rating, comment!!)
	}

	val userRequests: LiveData<Resource<List<Request>>> get() = userRequestsResource.value

	fun updateUserRequests(){
		if(!userRequestsResource.isLoading())
			repository.getUserRequests().subscribe(userRequestsResource)
	}

	/**
	 * A successful value for the same id is reused. For example, if it holds SUCCESS for id 5,
	 * asking for 5 makes no request. Asking for 7, or holding LOADING or ERROR for any id, starts
	 * a new load.
	 */
	fun getUserRequest(id: Long): LiveData<Resource<Request>> {
		val ur = userRequest.value

		if(ur != null) {
			if(ur.status == Resource.Status.SUCCESS)
			{
				val requestId = ur.data!!.id
				if(requestId == null || requestId != id)
					updateUserRequest(id)
			}
			else
				updateUserRequest(id)
		}
		else
		{
			updateUserRequest(id)
		}

		return userRequest
	}

	/**
	 * Posts into the shared userRequest and then refreshes the list as well, so both views reflect
	 * the latest server state.
	 */
	fun updateUserRequest(id: Long){
		repository.getUserRequest(id)
			.doOnSubscribe { userRequest.postValue(Resource.loading(null)) }
			.subscribe(
				{ response: Request? ->
					userRequest.postValue(Resource.success(response))
				},
				{ throwable: Throwable ->
					userRequest.postValue(Resource.error(throwable.message, null))
				}
			)
			.addTo(compositeDisposable)

		updateUserRequests()
	}

	/**
	 * Returned unsubscribed; the caller decides when the request runs.
	 */
	fun sendRate(id: Int): Single<Response<ResponseBody>> {
		return repository.sendRate(id)
	}
	
	fun getServiceGroup(): LiveData<Resource<List<ServiceGroup>>> = serviceGroup

    /**
     * Only a cached SUCCESS skips the request. A null, LOADING or ERROR value starts one, so a
     * failed catalogue is retried on the next call.
     */
    fun fetchServiceGroup(){
	    val current = serviceGroup.value
	    var needRequest = true

	    if(current == null)
	    {
		    needRequest = true
	    }
	    else
	    {
		    val status = current.status
		    if(status == Resource.Status.SUCCESS){
			    needRequest = false
		    }
	    }

	    if(!needRequest)return

	    repository.getServiceGroup()
            .doOnSubscribe { serviceGroup.postValue(Resource.loading(null)) }
            .subscribe(
                { response ->
                    serviceGroup.postValue(Resource.success(response))
                },
                { throwable ->
                    serviceGroup.postValue(Resource.error(throwable.message, null))
                }
            )
            .addTo(compositeDisposable)
    }

	// The request of the group asked for last; an earlier one is cancelled so its answer can't
	// replace this group's tariffs.
	private var serviceTariffRequest: Disposable? = null

    fun fetchServiceTariff( id: String ){
	    // Uses setValue, so this must run on the main thread. Clearing it first keeps the previous
	    // group's tariffs from showing while the new group loads.
	    serviceTariff.value = null
	    serviceTariffRequest?.let { compositeDisposable.remove(it) }

        serviceTariffRequest = repository.getServiceTariff(id)
            .doOnSubscribe { serviceTariff.postValue(Resource.loading(null)) }
            .subscribe(
                { response ->
                    serviceTariff.postValue(Resource.success(response))
                },
                { throwable ->
	                serviceTariff.postValue(Resource.error(throwable.message, null))
                }
            )
            .addTo(compositeDisposable)
    }

	/**
	 * The same rule as fetchServiceGroup: the video tariffs are fetched once and then served from
	 * the cached SUCCESS.
	 */
	fun fetchTariffVideo(){
		val current = tariffVideo.value
		var needRequest = true

		if(current == null)
		{
			needRequest = true
		}
		else
		{
			val status = current.status
			if(status == Resource.Status.SUCCESS){
				needRequest = false
			}
		}

		if(!needRequest)return

		repository.getTariffVideoOnDemand()
			.doOnSubscribe { tariffVideo.postValue(Resource.loading(null)) }
			.subscribe(
				{ response ->
					tariffVideo.postValue(Resource.success(response))
				},
				{ throwable ->
					tariffVideo.postValue(Resource.error(throwable.message, null))
				}
			)
			.addTo(compositeDisposable)
	}

	/**
	 * setValue, so this must be called on the main thread.
	 */
	fun clearNewSubs(){
		_newSubs.value = null
	}

	/**
	 * For VIDEO_ON_DEMAND, PEERSTV or DIGITALTV with address "A", the request gets availability 1,
	 * connect address "A" and the parent subscription matched in the cache. Any other service gets
	 * availability 9, no parent, and a KLADR connect address.
	 */
	fun setNewSubs(tariff: Tariff, descriptionAddress: String? = null){
		// Active observers receive null first and then the new request, because both assignments
		// are delivered synchronously on the main thread.
		clearNewSubs()
		val newRequest: SubscriptionRequest?
		if(checkTypeSubscriptionRequest(tariff)){
			// The subscription at the chosen address, as cached by the tariff screen; with none
			// the parent subscription is null.
			val subscriptionIdSdo = subscriptionsForOrderList.firstOrNull { it.description == descriptionAddress }?.subscriptionId
			newRequest = SubscriptionRequest(
				sdoId = null,
				descriptionAddress = descriptionAddress ?: OTHER_ADDRESS,
				connectAddress = descriptionAddress,
				parentSubscriptionId = subscriptionIdSdo,
				phoneNumber = accountResource.value.value?.data?.mobile,
				methodId = "102",
				serviceId = tariff.serviceId,
				tariffIds = listOf(tariff.tariffId),
				availability = 1,
				useLock = null)
		}
		else
		{
			val description = descriptionAddress ?: OTHER_ADDRESS
			// The KLADR address of the chosen address (of the first one when none is chosen); if
			// the list is not loaded, empty, or has no KLADR address for it, OTHER_ADDRESS is used.
			val connectAddress = descriptionAddress?.let { getConnectAddress(it) } ?: adressesForOrder.value?.data?.firstOrNull()?.kladrAddress ?: OTHER_ADDRESS
			newRequest = SubscriptionRequest(
				sdoId = null,
				descriptionAddress = description,
				connectAddress = connectAddress,
				parentSubscriptionId = null,
				phoneNumber = accountResource.value.value?.data?.mobile,
				methodId = "102",
				serviceId = tariff.serviceId,
				tariffIds = listOf(tariff.tariffId),
				availability = 9,
				useLock = null)
		}
		_newSubs.value = newRequest
	}

	/**
	 * Changes the existing request in place and sets the same object again so observers are
	 * notified. Without a request nothing happens. An address missing from the cache sets the
	 * parent to null.
	 */
	fun onSubsChangedAddress(descriptionAddress: String){
		val selectedAdrItem = subscriptionsForOrderList.firstOrNull { it.description == descriptionAddress }
		_newSubs.value = _newSubs.value?.apply {
			this.descriptionAddress = descriptionAddress
			connectAddress = getConnectAddress(descriptionAddress)
			parentSubscriptionId = selectedAdrItem?.subscriptionId
		}
	}

	// Services VIDEO_ON_DEMAND, PEERSTV and DIGITALTV are ordered against an existing subscription
	private fun checkTypeSubscriptionRequest(newSubs: Tariff?): Boolean {
		// With a null argument the type is taken from the request in _newSubs. With neither a
		// tariff nor a request the id is null, which gives false.
		val id = if (newSubs != null) newSubs.serviceId else _newSubs.value?.serviceId
		when(id){
			ServiceId.VIDEO_ON_DEMAND, ServiceId.PEERSTV, ServiceId.DIGITALTV -> {return true}
			else -> {return false}
		}
	}

	// For other services the last matching address with a KLADR address wins
	private fun getConnectAddress(descriptionAddress: String): String {
		// For DIGITALTV the description itself is returned. For another service with entries ("A",
		// k1) and ("A", k2), "A" gives k2. With no match, or a list that is not loaded,
		// OTHER_ADDRESS is returned.
		return if(checkTypeSubscriptionRequest(null))
			descriptionAddress
		else
			adressesForOrder.value?.data?.lastOrNull { it.description == descriptionAddress && it.kladrAddress != null }?.kladrAddress ?: OTHER_ADDRESS
	}

	/**
	 * Lets the screen drop a previous check result before the next order is checked.
	 */
	fun clearPossibilitySubscription() {
		possibilitySubscription.value = null
	}

	/**
	 * Without a request built by setNewSubs, nothing is checked and possibilitySubscription keeps
	 * its value.
	 */
	fun fetchPossibilitySubscription() {

		val data = _newSubs.value

        if(data != null)
        {
            repository.checkSubscriptionCreation(data)
                .doOnSubscribe { possibilitySubscription.postValue(Resource.loading(null)) }
                .subscribe(
                    { response ->
	                    possibilitySubscription.postValue(Resource.success(response))
                    },
                    { throwable ->
	                    possibilitySubscription.postValue(Resource.error(throwable.message, null))
                    }
                )
                .addTo(compositeDisposable)
        }
    }

	/**
	 * A non-empty phone number and a non-null tariff id overwrite those fields in place, and
	 * observers of newSubs are not notified. With no request set, the !! throws a
	 * NullPointerException. The returned Single is not subscribed here.
	 */
	fun createSubscription(phoneNumber: String, tariffId: Long?): Single<Response<ResponseBody>> {
		if(phoneNumber.isNotEmpty()){
			_newSubs.value?.apply {
				this.phoneNumber = phoneNumber
			}
		}
		if(tariffId != null){
			_newSubs.value?.apply {
				tariffIds = listOf(tariffId)
			}
		}

		return repository.createSubscription(_newSubs.value!!)
	}

    /**
     * Always requests; a cached success does not stop it. The result is not copied into
     * subscriptionsForOrderList.
     */
    fun fetchSubscriptionsForOrder(){

        repository.getSubscriptionsForOrder()
	        .doOnSubscribe { subscriptionsForOrder.postValue(Resource.loading(null)) }
	        .subscribe(
                { response ->
                    subscriptionsForOrder.postValue(Resource.success(response))
                },
                { throwable ->
                    subscriptionsForOrder.postValue(Resource.error(throwable.message, null))
                }
            )
	        .addTo(compositeDisposable)
    }

    /**
     * setNewSubs and getConnectAddress read these entries. Until they arrive, those methods fall
     * back to OTHER_ADDRESS.
     */
    fun fetchAdressesForOrder(){

        repository.getAdressesForOrder()
            .doOnSubscribe { adressesForOrder.postValue(Resource.loading(null)) }
            .subscribe(
                { response ->
                    adressesForOrder.postValue(Resource.success(response))
                },
                { throwable ->
                    adressesForOrder.postValue(Resource.error(throwable.message, null))
                }
            )
            .addTo(compositeDisposable)
    }

	/**
	 * Runs on the io scheduler and posts the result. groupBy keeps the order in which dates first
	 * appear, so transactions t1 and t2 on d1 and t3 on d2 give [date(d1), t1, t2, date(d2), t3].
	 * Transactions without a date are grouped under a null key and get no header. A null
	 * transaction list posts an empty success.
	 */
	fun initGroupedFinancialDetail(success: FinancialDetail){
		Single.fromCallable {
			val groupedTransactions: MutableList<Any> = mutableListOf()
			success.transactions?.groupBy {
				it.transactionDate?.let { date ->
					Format.date(date)
				}
			}
				?.forEach { entry ->
					entry.key?.let { groupedTransactions.add(it) }
					entry.value.forEach{ transaction -> groupedTransactions.add(transaction) }
				}

			groupedFinancialDetail.postValue(Resource.success(groupedTransactions))

		}
			.subscribeOn(Schedulers.io())
			.doOnSubscribe { groupedFinancialDetail.postValue(Resource.loading(null)) }
			.subscribe()
			.addTo(compositeDisposable)
	}

	fun getGroupedFinancial(): LiveData<Resource<List<Any>>> = groupedFinancialDetail

	fun getFinancialDetail(): LiveData<Resource<Response<FinancialDetail>>> = financialDetail

	/**
	 * Set by requestFinancialDetail before every fetch. fetchFinancialDetail is private and only
	 * called after that assignment, so it never reads an unset value.
	 */
	private lateinit var _financialDate: DatePeriod

	fun requestFinancialDetail(item: DatePeriod? = null){

		// With no period given, the current month's period is used.
		_financialDate = item ?: FinancialDateType.CURRENT_MONTH.value

		fetchFinancialDetail()

	}
    private fun fetchFinancialDetail(){

	    repository.getFinancialDetail(_financialDate.from, _financialDate.to)
            .doOnSubscribe { financialDetail.postValue(Resource.loading(null)) }
            .subscribe(
                { response ->
                    financialDetail.postValue(Resource.success(response))
                },
                { throwable ->
	                financialDetail.postValue(Resource.error(throwable.message, null))
                }
            )
            .addTo(compositeDisposable)
    }

	fun payForAService(id: Long, sum: Double): Single<Response<ResponseBody>> {
		return repository.payForAService(id,sum)
	}

	/**
	 * Wraps the message and button keys into the push-click payload. The observer getter creates a
	 * fresh observer for each call.
	 */
	fun sendPushClick(messageUniqueKey: String, buttonUniqueKey: String?){
		val pushKeyData = PushKeysData(messageUniqueKey, buttonUniqueKey)
		val mindBoxPushClickData = MindBoxPushClickData("YOUR_MINDBOX_ENDPOINT_ID", PushClickInfo(pushKeyData))
		mindBoxPushClick.execute(sendPushClickObserver, mindBoxPushClickData)
	}

	override
	/**
	 * Disposing first cancels every request still running, so none of them posts into LiveData
	 * after the ViewModel is cleared.
	 */
	fun onCleared() {
		compositeDisposable.dispose()
		super.onCleared()
	}
}
