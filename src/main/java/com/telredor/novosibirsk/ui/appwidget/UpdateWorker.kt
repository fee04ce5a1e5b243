/*
 * Runs the widget refresh as a periodic WorkManager job. doWork calls the shared update handler on
 * the worker. enqueue replaces any job carrying the "widget" tag, and cancel removes it.
 */
package com.telredor.novosibirsk.ui.appwidget

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit

open class UpdateWorker(context: Context, workerParams: WorkerParameters) :
	CoroutineWorker(context, workerParams) {

	override suspend fun doWork(): Result {
		WidgetUpdater.updateHandler.updateDataAndUI(applicationContext)
		// Success is reported whenever the refresh returns without throwing, so WorkManager does
		// not retry this run.
		return Result.success()
	}

	companion object {
		private const val WORKER_TAG = "widget"

		/**
		 * Запускает периодическую задачу обновления виджетов
		 */
		fun enqueue(context: Context, repeatInterval: Long, repeatIntervalTimeUnit: TimeUnit) {
			val workRequest = PeriodicWorkRequestBuilder<UpdateWorker>(repeatInterval, repeatIntervalTimeUnit)
				.addTag(WORKER_TAG)
				.build()

			val workManager = WorkManager.getInstance(context)
			// Cancelling by tag first ensures repeated calls leave only the newest periodic
			// request scheduled.
			workManager.cancelAllWorkByTag(WORKER_TAG)
			workManager.enqueue(workRequest)
		}

		/**
		 * Останавливает периодическое обновление виджетов
		 */
		@Suppress("unused")
		fun cancel(context: Context) {
			WorkManager.getInstance(context).cancelAllWorkByTag(WORKER_TAG)
		}
	}
}
