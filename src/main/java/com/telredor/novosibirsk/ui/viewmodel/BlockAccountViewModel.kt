/*
 * Loads the customer's voluntary blocking and its settings, and sends the precheck, activate and
 * cancel requests, each reported as a Resource in LiveData. The settings come through the
 * VoluntaryBlockingSettingsGet interactor. The other requests subscribe to UserApiRepository
 * directly and deliver on the main thread. Every successful activation or cancel ends in
 * updateVoluntaryBlocking, which fetches the blocking again and replaces the cancel LiveData, so
 * observers must read cancelVoluntaryBlockingResult again after each fetch. All subscriptions go
 * into compositeDisposable, which onCleared disposes.
 */
package com.telredor.novosibirsk.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fasterxml.jackson.databind.ObjectMapper
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.app.backend.UserApiRepository
import com.telredor.novosibirsk.app.backend.dto.ErrorResponse
import com.telredor.novosibirsk.app.backend.dto.VoluntaryBlocking
import com.telredor.novosibirsk.app.backend.dto.VoluntaryBlockingList
import com.telredor.novosibirsk.domain.interactor.voluntaryblocking.VoluntaryBlockingSettingsGet
import com.telredor.novosibirsk.domain.model.VoluntaryBlockingSettingsModel
import com.telredor.novosibirsk.ui.account.ViewModelObserver
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response

/**
 * The voluntary blocking: the customer's one, its settings, and setting or cancelling one.
 */
class BlockAccountViewModel(
    private val userApiRepository: UserApiRepository,
    private val voluntaryBlockingSettingsGet: VoluntaryBlockingSettingsGet
) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()
    private val settingsResource = ViewModelObserver<VoluntaryBlockingSettingsModel>(compositeDisposable)
    private val voluntaryBlockingResource = MutableLiveData<Resource<VoluntaryBlockingList>>()
    /**
     * A var, because updateVoluntaryBlocking swaps in a fresh LiveData on every fetch.
     */
    private var cancelResult = MutableLiveData<Resource<Unit>>()

    val settings: LiveData<Resource<VoluntaryBlockingSettingsModel>> get() = settingsResource.value

    val voluntaryBlocking: LiveData<Resource<VoluntaryBlockingList>> get() = voluntaryBlockingResource

    /**
     * A new one each time the blocking is fetched, so a state that shows it again is not given
     * the last cancel's result once more.
     */
    val cancelVoluntaryBlockingResult: LiveData<Resource<Unit>> get() = cancelResult

    fun updateSettings() {
        // Only one settings request runs at a time; a call while one is loading is ignored.
        if (!settingsResource.isLoading()) voluntaryBlockingSettingsGet.execute(settingsResource, null)
    }

    fun updateVoluntaryBlocking() {
        // Replaced before the fetch, so the previous cancel's Resource stays in the old LiveData.
        cancelResult = MutableLiveData()
        voluntaryBlockingResource.value = Resource.loading(null)
        // A response that is unsuccessful or has no body becomes an HttpException and reaches the
        // error branch, with its message.
        userApiRepository.getVoluntaryBlocking()
            .map { response -> response.body()?.takeIf { response.isSuccessful } ?: throw HttpException(response) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { voluntaryBlockingResource.value = Resource.success(it) },
                { voluntaryBlockingResource.value = Resource.error(it.message, null, it) }
            ).addTo(compositeDisposable)
    }

    /** Once the server has ended the blocking, it is fetched again. */
    fun cancelVoluntaryBlocking() {
        // Captured locally because the success path calls updateVoluntaryBlocking, which replaces
        // cancelResult; the result must land in the LiveData this cancel started on.
        val result = cancelResult
        result.value = Resource.loading(null)
        userApiRepository.cancelVoluntaryBlocking()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Posted before the refetch swaps cancelResult, so observers of the old
                    // LiveData still receive the success.
                    result.value = Resource.success(Unit)
                    updateVoluntaryBlocking()
                },
                { result.value = Resource.error(it.message, null, it) }
            ).addTo(compositeDisposable)
    }

    /** Whether the server accepts this blocking; a refusal's message is the server's reason. */
    fun precheckVoluntaryBlocking(blocking: VoluntaryBlocking): LiveData<Resource<Unit>> =
        request(userApiRepository.precheckVoluntaryBlocking(blocking)) {}

    /** Sets the blocking; once it is set, the customer's blocking is fetched again. */
    fun activateVoluntaryBlocking(blocking: VoluntaryBlocking): LiveData<Resource<Unit>> =
        request(userApiRepository.activateVoluntaryBlocking(blocking)) { updateVoluntaryBlocking() }

    private fun request(call: Single<Response<ResponseBody>>, onSuccess: () -> Unit): LiveData<Resource<Unit>> {
        // Each call gets its own LiveData that starts in loading, so concurrent prechecks and
        // activations never overwrite each other's state.
        val result = MutableLiveData<Resource<Unit>>(Resource.loading(null))
        call.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    result.value = Resource.success(Unit)
                    onSuccess()
                } else {
                    // The error body is read as an ErrorResponse with Jackson; a missing body or
                    // one that does not parse leaves the reason null.
                    val reason = runCatching {
                        ObjectMapper().readValue(response.errorBody()?.string(), ErrorResponse::class.java).message
                    }.getOrNull()
                    result.value = Resource.error(reason, null)
                }
            }, { result.value = Resource.error(null, null, it) })
            .addTo(compositeDisposable)
        return result
    }

    override fun onCleared() {
        compositeDisposable.dispose()
        super.onCleared()
    }
}
