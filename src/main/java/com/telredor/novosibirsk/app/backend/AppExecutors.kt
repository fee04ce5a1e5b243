package com.telredor.novosibirsk.app.backend

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The executors NetworkBoundResource saves and publishes on: one background thread for the disk,
 * and the main thread.
 */
class AppExecutors {

    private val diskIO: Executor = Executors.newSingleThreadExecutor()

    private val mainThread: Executor = Handler(Looper.getMainLooper()).let { handler -> Executor { handler.post(it) } }

    fun diskIO(): Executor = diskIO

    fun mainThread(): Executor = mainThread
}
