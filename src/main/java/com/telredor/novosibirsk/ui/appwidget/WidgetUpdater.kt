package com.telredor.novosibirsk.ui.appwidget

/**
 * Hands out the handler that updates the widgets.
 */
object WidgetUpdater {

	/** A new handler on each call: it takes its services from Koin when it is built. */
	val updateHandler: IUpdateHandler
		get() = UpdateHandler()
}
