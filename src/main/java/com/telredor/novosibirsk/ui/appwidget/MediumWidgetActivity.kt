/*
 * The configuration screen for medium widgets, using the medium size preset.
 */
package com.telredor.novosibirsk.ui.appwidget

class MediumWidgetActivity : WidgetActivity() {
	override val config get() = WidgetConfigurations.mediumConfig
}
