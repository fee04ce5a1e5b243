/*
 * The configuration screen for small widgets, using the small size preset.
 */
package com.telredor.novosibirsk.ui.appwidget

class SmallWidgetActivity : WidgetActivity() {
	override val config get() = WidgetConfigurations.smallConfig
}
