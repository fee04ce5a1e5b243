/*
 * On each update broadcast, every listed widget id is redrawn separately with the subclass's size
 * preset.
 */
package com.telredor.novosibirsk.ui.appwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

/**
 * The widgets of one size; each subclass supplies the size preset through config. Widgets are
 * drawn from the balances already fetched: UpdateWorker fetches them.
 */
abstract class WidgetProvider : AppWidgetProvider() {

	abstract val config: WidgetConfigurations.WidgetConfig

	override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
		// Each access to updateHandler builds a new handler, so every widget id here gets its own.
		appWidgetIds.forEach { WidgetUpdater.updateHandler.updateWidget(context, it, config) }
	}
}
