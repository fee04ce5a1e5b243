/*
 * Builds the data layer for Koin. Every Retrofit API comes from a factory over the base URL
 * resource. Repositories wrap those APIs together with mappers. Use cases combine repositories
 * with two named ExecutionThreads: the io scheduler for the work and the Android main thread for
 * results. Every binding is single, so the app shares one instance of each. Koin creates a single
 * only on first request, so a broken binding surfaces only when something first asks for it.
 */
package com.telredor.novosibirsk.app.di

import android.accounts.AccountManager
import coil.ImageLoader
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.AppExecutors
import com.telredor.novosibirsk.app.backend.AzureApi
import com.telredor.novosibirsk.app.backend.MindBoxApiFactoryImpl
import com.telredor.novosibirsk.app.backend.MindBoxAuthApi
import com.telredor.novosibirsk.app.backend.MindBoxNoAuthApi
import com.telredor.novosibirsk.app.backend.StatementsApi
import com.telredor.novosibirsk.app.backend.StatementsCacheSource
import com.telredor.novosibirsk.app.backend.StatementsCacheSourceImpl
import com.telredor.novosibirsk.app.backend.StaticContentSource
import com.telredor.novosibirsk.app.backend.UserApi
import com.telredor.novosibirsk.app.backend.UserApiFactory
import com.telredor.novosibirsk.app.backend.UserApiNoAuth
import com.telredor.novosibirsk.app.backend.UserApiNoAuthRepository
import com.telredor.novosibirsk.app.backend.UserApiRepository
import com.telredor.novosibirsk.app.backend.UserApiRepositoryImpl
import com.telredor.novosibirsk.app.backend.dto.mapper.HashsubsMapper
import com.telredor.novosibirsk.app.backend.dto.mapper.NotificationEntityMapper
import com.telredor.novosibirsk.app.backend.dto.mapper.OnBoardingMapper
import com.telredor.novosibirsk.app.backend.dto.mapper.SemaphoreEntityMapper
import com.telredor.novosibirsk.app.backend.repository.AccountRepository
import com.telredor.novosibirsk.app.backend.repository.AzureRepository
import com.telredor.novosibirsk.app.backend.repository.MindBoxRepository
import com.telredor.novosibirsk.app.backend.repository.NotificationRepository
import com.telredor.novosibirsk.app.backend.repository.OnBoardingRepository
import com.telredor.novosibirsk.app.backend.repository.SemaphoreRepository
import com.telredor.novosibirsk.app.backend.repository.StatementsRepository
import com.telredor.novosibirsk.app.backend.repository.SubscriptionRepository
import com.telredor.novosibirsk.app.backend.repository.UserRequestRepository
import com.telredor.novosibirsk.app.backend.repository.impl.AccountRepositoryImpl
import com.telredor.novosibirsk.app.backend.repository.impl.AzureRepositoryImpl
import com.telredor.novosibirsk.app.backend.repository.impl.MindBoxRepositoryImpl
import com.telredor.novosibirsk.app.backend.repository.impl.NotificationRepositoryImpl
import com.telredor.novosibirsk.app.backend.repository.impl.OnBoardingRepositoryImpl
import com.telredor.novosibirsk.app.backend.repository.impl.SemaphoreRepositoryImpl
import com.telredor.novosibirsk.app.backend.repository.impl.StatementsRepositoryImpl
import com.telredor.novosibirsk.app.backend.repository.impl.SubscriptionRepositoryImpl
import com.telredor.novosibirsk.app.backend.repository.impl.UserRequestRepositoryImpl
import com.telredor.novosibirsk.auth.oauth2.OAuth2Client
import com.telredor.novosibirsk.domain.executor.ExecutionThread
import com.telredor.novosibirsk.domain.interactor.CardsGet
import com.telredor.novosibirsk.domain.interactor.SubscriptionInteractor
import com.telredor.novosibirsk.domain.interactor.account.AccountGet
import com.telredor.novosibirsk.domain.interactor.account.AuthorizeAccount
import com.telredor.novosibirsk.domain.interactor.mindbox.AzureInit
import com.telredor.novosibirsk.domain.interactor.mindbox.MindBoxInit
import com.telredor.novosibirsk.domain.interactor.mindbox.MindBoxOperation
import com.telredor.novosibirsk.domain.interactor.mindbox.MindBoxPushClick
import com.telredor.novosibirsk.domain.interactor.promisedpayment.PromisedPaymentActivate
import com.telredor.novosibirsk.domain.interactor.promisedpayment.PromisedPaymentPrerequisites
import com.telredor.novosibirsk.domain.interactor.request.UserRequestAdding
import com.telredor.novosibirsk.domain.interactor.statements.StatementsCache
import com.telredor.novosibirsk.domain.interactor.voluntaryblocking.VoluntaryBlockingSettingsGet
import com.telredor.novosibirsk.domain.mapper.AccountMapper
import com.telredor.novosibirsk.domain.mapper.AutoPaymentMapper
import com.telredor.novosibirsk.domain.mapper.CardModelMapper
import com.telredor.novosibirsk.domain.mapper.PushSubscriberMapper
import com.telredor.novosibirsk.domain.mapper.VoluntaryBlockingSettingsMapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * Both ExecutionThread bindings share one type, so these qualifiers are what let Koin tell them
 * apart.
 */
private val beforeExecution = named("beforeExecutionThread")
private val postExecution = named("postExecutionThread")

/**
 * Every server is reached under the one base URL setting.
 */
private fun Scope.baseUrl() = androidContext().getString(R.string.base_url)

/**
 * The data layer: the servers' APIs, repositories, mappers and use cases. Use cases run on the io
 * scheduler and report on the main thread.
 */
val dataModule = module {
    // Lets constructors in any module receive the system AccountManager by type.
    single { AccountManager.get(androidContext()) }
    single { AppExecutors() }
    // UserApiFactory receives one resolved dependency and the app's own versionName. That value is
    // read from the package manager once, when the factory is first built.
    single {
        val context = androidContext()
        UserApiFactory(get(), context.packageManager.getPackageInfo(context.packageName, 0).versionName)
    }
    // All three APIs come from one factory and one base URL. Koin tells them apart only by their
    // return type, so each interface may be bound once.
    single { get<UserApiFactory>().getApiByClass(baseUrl(), clazz = UserApi::class.java) }
    single { get<UserApiFactory>().getApiByClass(baseUrl(), clazz = UserApiNoAuth::class.java) }
    single { get<UserApiFactory>().getApiByClass(baseUrl(), clazz = StatementsApi::class.java) }
    // UserApiRepositoryImpl takes nothing from Koin.
    single<UserApiRepository> { UserApiRepositoryImpl() }
    single { UserApiNoAuthRepository(get(), get()) }
    // OAuth2Client and StaticContentSource point at the same base URL as the APIs.
    single { OAuth2Client(baseUrl()) }
    single { StaticContentSource(baseUrl()) }
    // A single Coil ImageLoader means every image request goes through one loader and its caches.
    single { ImageLoader(androidContext()) }

    // The MindBox factory builds three APIs over the same base URL. The authenticated MindBox API
    // and the Azure API also receive an extra string argument ahead of clazz, which the no-auth
    // API does not.
    single { MindBoxApiFactoryImpl() }
    single { get<MindBoxApiFactoryImpl>().getApiByClass(baseUrl(), clazz = MindBoxNoAuthApi::class.java) }
    single { get<MindBoxApiFactoryImpl>().getApiByClass(baseUrl(), "YOUR_MINDBOX_SECRET_KEY", clazz = MindBoxAuthApi::class.java) }
    single { get<MindBoxApiFactoryImpl>().getApiByClass(baseUrl(), "YOUR_AZURE_SAS_TOKEN", clazz = AzureApi::class.java) }

    // Being single, the cache source is one object shared by everything that receives it.
    single<StatementsCacheSource> { StatementsCacheSourceImpl() }
    // Each repository is bound under its interface type, so asking for the interface yields the
    // listed Impl. Constructor arguments are resolved by parameter type from the bindings above.
    single<StatementsRepository> { StatementsRepositoryImpl(get(), get()) }
    single<AccountRepository> { AccountRepositoryImpl(get(), get()) }
    single<NotificationRepository> { NotificationRepositoryImpl(get(), get()) }
    single<OnBoardingRepository> { OnBoardingRepositoryImpl(get(), get()) }
    single<SemaphoreRepository> { SemaphoreRepositoryImpl(get(), get()) }
    single<SubscriptionRepository> { SubscriptionRepositoryImpl(get(), get()) }
    single<UserRequestRepository> { UserRequestRepositoryImpl(get()) }
    single<MindBoxRepository> { MindBoxRepositoryImpl(get(), get()) }
    single<AzureRepository> { AzureRepositoryImpl(get()) }

    // Mappers are bound under their own class, so each class can be bound only once.
    single { AccountMapper() }
    single { AutoPaymentMapper() }
    single { CardModelMapper() }
    single { PushSubscriberMapper() }
    single { VoluntaryBlockingSettingsMapper() }
    single { HashsubsMapper() }
    single { NotificationEntityMapper() }
    single { OnBoardingMapper() }
    single { SemaphoreEntityMapper() }

    // Work is subscribed on the io scheduler here, while the main-thread scheduler delivers
    // results where views may be touched.
    single(beforeExecution) { ExecutionThread(Schedulers.io()) }
    single(postExecution) { ExecutionThread(AndroidSchedulers.mainThread()) }
    // Every use case receives the io thread and then the main thread, always through the
    // qualifiers. A plain get() of ExecutionThread would find no unqualified binding and fail.
    single { AccountGet(get(), get(beforeExecution), get(postExecution)) }
    // AuthorizeAccount also takes the base URL string directly, between its resolved dependencies.
    single { AuthorizeAccount(get(), get(), baseUrl(), get(), get(beforeExecution), get(postExecution)) }
    single { CardsGet(get(), get(), get(beforeExecution), get(postExecution)) }
    single { StatementsCache(get(), get(beforeExecution), get(postExecution)) }
    single { UserRequestAdding(get(), get(beforeExecution), get(postExecution)) }
    // SubscriptionInteractor gets only the io thread and no main-thread one.
    single { SubscriptionInteractor(get(), get(beforeExecution)) }
    single { PromisedPaymentActivate(get(), get(beforeExecution), get(postExecution)) }
    single { PromisedPaymentPrerequisites(get(), get(), get(beforeExecution), get(postExecution)) }
    single { VoluntaryBlockingSettingsGet(get(), get(), get(beforeExecution), get(postExecution)) }
    // MindBoxInit, MindBoxOperation and AzureInit are the use cases the push registration states
    // and actions run.
    single { MindBoxInit(get(), get(beforeExecution), get(postExecution)) }
    single { MindBoxOperation(get(), get(), get(beforeExecution), get(postExecution)) }
    single { MindBoxPushClick(get(), get(beforeExecution), get(postExecution)) }
    single { AzureInit(get(), get(beforeExecution), get(postExecution)) }
}
