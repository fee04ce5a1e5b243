/*
 * The provider for small widgets: WidgetProvider draws them with the small preset.
 */
package com.telredor.novosibirsk.ui.appwidget

class SmallWidgetProvider : WidgetProvider() {
	override val config get() = WidgetConfigurations.smallConfig
}
