/*
 * Binds the push registration pieces as single instances. These are the state holder, the device
 * registrar and the customer authorization action (both built over that holder and
 * MindBoxOperation), and the notificator.
 */
package com.telredor.novosibirsk.app.di

import com.telredor.novosibirsk.app.push.AuthorizePushCustomerAction
import com.telredor.novosibirsk.app.push.PushDeviceRegistrar
import com.telredor.novosibirsk.app.push.PushRegistrationAction
import com.telredor.novosibirsk.app.push.PushRegistrationStateHolder
import com.telredor.novosibirsk.domain.interactor.profile.DeviceRegistrar
import com.telredor.novosibirsk.ui.notifications.Notificator
import org.koin.dsl.module

/**
 * Push notifications: the device's registration with MindBox and Azure, and the notificator.
 */
val pushModule = module {
    single { PushRegistrationStateHolder() }
    // AzureRegistered injects this binding by its DeviceRegistrar interface.
    single<DeviceRegistrar> { PushDeviceRegistrar(get(), get()) }
    // Bound as the PushRegistrationAction interface under a qualifier, so callers must ask for it
    // with authorizePushCustomerActionQualifier.
    single<PushRegistrationAction>(authorizePushCustomerActionQualifier) { AuthorizePushCustomerAction(get(), get()) }
    single { Notificator(get()) }
}
