/*
 * The provider for medium widgets: WidgetProvider draws them with the medium preset.
 */
package com.telredor.novosibirsk.ui.appwidget

class MediumWidgetProvider : WidgetProvider() {
	override val config get() = WidgetConfigurations.mediumConfig
}
