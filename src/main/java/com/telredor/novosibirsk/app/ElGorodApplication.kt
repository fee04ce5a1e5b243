package com.telredor.novosibirsk.app

import android.app.Application
import com.telredor.novosibirsk.app.di.accountModule
import com.telredor.novosibirsk.app.di.appModule
import com.telredor.novosibirsk.app.di.chatModule
import com.telredor.novosibirsk.app.di.dataModule
import com.telredor.novosibirsk.ui.utils.CurrentActivityTracker
import com.jakewharton.threetenabp.AndroidThreeTen
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class ElGorodApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AndroidThreeTen.init(this)
        registerActivityLifecycleCallbacks(CurrentActivityTracker)
        startKoin {
            androidContext(this@ElGorodApplication)
            modules(listOf(appModule, dataModule, accountModule, chatModule))
        }
    }
}
