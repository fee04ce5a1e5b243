package com.telredor.novosibirsk.ui.appwidget

import android.content.Context

/**
 * Fetches the balances shown on the widgets and draws the widgets.
 */
interface IUpdateHandler {

	/** Fetches the balance of every widget's account, then redraws all widgets. Blocks; not for the main thread. */
	fun updateDataAndUI(context: Context)

	/** Redraws all small and medium widgets from the balances already fetched. */
	fun updateWidgets(context: Context)

	/** Redraws one widget with the given size preset from the balance already fetched. */
	fun updateWidget(context: Context, widgetId: Int, config: WidgetConfigurations.WidgetConfig)
}
