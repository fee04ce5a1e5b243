package com.telredor.novosibirsk.app.di

import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Names the push registration action that authorizes the signed-in customer.
 */
val authorizePushCustomerActionQualifier = named("authorizePushCustomerAction")

val appModule = module {
}
