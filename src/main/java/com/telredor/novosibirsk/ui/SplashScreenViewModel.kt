/*
 * Runs the splash screen's requests in the background and publishes each result on the main thread
 * into its own LiveData for the screen to observe. Every request goes through postTo, which turns
 * a failure into an error Resource, so the LiveData gets a value whether or not the call succeeds.
 * The requests are independent of each other, and all of them share one CompositeDisposable, which
 * is disposed in onCleared.
 */
package com.telredor.novosibirsk.ui

import android.accounts.Account
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.app.backend.UserApiNoAuthRepository
import com.telredor.novosibirsk.app.backend.dto.Statement
import com.telredor.novosibirsk.app.backend.dto.VersionCheckInfo
import com.telredor.novosibirsk.app.backend.repository.OnBoardingRepository
import com.telredor.novosibirsk.app.backend.repository.StatementsRepository
import com.telredor.novosibirsk.domain.model.OnBoarding
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

/**
 * The splash screen's requests: the app version check, then for the account entered the
 * statements and the onboarding. Each result arrives as SUCCESS or ERROR, never LOADING.
 */
class SplashScreenViewModel(
    private val userApiNoAuthRepository: UserApiNoAuthRepository,
    private val statementsRepository: StatementsRepository,
    private val onBoardingRepository: OnBoardingRepository
) : ViewModel() {

    /**
     * Owns every subscription that postTo makes; disposing it when the view model is cleared drops
     * results still on their way.
     */
    private val compositeDisposable = CompositeDisposable()

    /** The account the splash screen enters with; the next screen gets it. */
    var account: Account? = null

    /**
     * Each private MutableLiveData is exposed only as a read-only LiveData, so only this class
     * sets values.
     */
    private val _versionCheckInfo = MutableLiveData<Resource<VersionCheckInfo>>()
    val versionCheckInfo: LiveData<Resource<VersionCheckInfo>> = _versionCheckInfo
    private val _statementsInfo = MutableLiveData<Resource<List<Statement>>>()
    val statementsInfo: LiveData<Resource<List<Statement>>> = _statementsInfo
    private val _onBoardingData = MutableLiveData<Resource<OnBoarding>>()
    val onBoardingData: LiveData<Resource<OnBoarding>> = _onBoardingData

    /**
     * A response that is not successful is an error; a successful one without a body is a
     * success with no data.
     */
    fun loadSplashScreenRelatedInfo() {
        // For example, an HTTP error response becomes Resource.error with its status message and
        // no data, while a thrown network failure is turned into an error by postTo instead.
        userApiNoAuthRepository.checkApiVersion()
            .map { if (it.isSuccessful) Resource.success(it.body()) else Resource.error(it.message(), null) }
            .postTo(_versionCheckInfo)
    }

    /** Asks the server, not the cache, and so refills the cache for the account screen. */
    fun checkStatements() {
        // Each emitted list is wrapped as a success; a failure becomes an error in postTo.
        statementsRepository.updateStatements().map { Resource.success(it) }.postTo(_statementsInfo)
    }

    /** With no onboarding to show the server answers with an error. */
    fun getOnBoarding(firstLaunch: Boolean) {
        onBoardingRepository.getOnBoarding(firstLaunch).map { Resource.success(it) }.postTo(_onBoardingData)
    }

    private fun <T> Single<Resource<T>>.postTo(data: MutableLiveData<Resource<T>>) {
        // onErrorReturn comes first, so any failure of the request becomes a value that keeps the
        // Throwable, and subscribe needs no error handler. The value is set on the main thread, as
        // LiveData.setValue requires.
        onErrorReturn { Resource.error(it.message, null, it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result -> data.value = result }
            .addTo(compositeDisposable)
    }

    /**
     * Disposes before the superclass call; results still pending are dropped, and the LiveData
     * keep their last values.
     */
    override fun onCleared() {
        compositeDisposable.dispose()
        super.onCleared()
    }
}
