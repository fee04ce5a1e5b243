package com.telredor.novosibirsk.app

import android.app.Application
import com.telredor.novosibirsk.app.di.accountModule
import com.telredor.novosibirsk.app.di.appModule
import com.telredor.novosibirsk.app.di.autoPaymentModule
import com.telredor.novosibirsk.app.di.chatModule
import com.telredor.novosibirsk.app.di.authModule
import com.telredor.novosibirsk.app.di.blockModule
import com.telredor.novosibirsk.app.di.dataModule
import com.telredor.novosibirsk.app.di.helpModule
import com.telredor.novosibirsk.app.di.paymentModule
import com.telredor.novosibirsk.app.di.onBoardingModule
import com.telredor.novosibirsk.app.di.subscriptionModule
import com.telredor.novosibirsk.app.di.pushModule
import com.telredor.novosibirsk.ui.utils.CurrentActivityTracker
import com.jakewharton.threetenabp.AndroidThreeTen
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class ElGorodApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AndroidThreeTen.init(this)
        registerActivityLifecycleCallbacks(CurrentActivityTracker)
        // The options the google-services plugin would give (no plugin here): placeholders of its
        // shape. The registrars are listed in the manifest, and Crashlytics does not collect.
        FirebaseApp.initializeApp(this, FirebaseOptions.Builder()
            .setApplicationId("1:000000000000:android:0000000000000000")
            .setApiKey("AIza00000000000000000000000000000000000")
            .setProjectId("el-gorod")
            .build())
        startKoin {
            androidContext(this@ElGorodApplication)
            modules(listOf(appModule, dataModule, accountModule, paymentModule, chatModule, authModule, onBoardingModule, autoPaymentModule, helpModule, subscriptionModule, blockModule, pushModule))
        }
    }
}
