/*
 * Holds the fixed per-size widget settings and builds the colour styles. The small and medium
 * WidgetConfig objects are created once, on first access, and then shared. getWidgetStyles builds
 * fresh WidgetStyle objects from the given context's resources on every call. Both nested classes
 * are plain mutable holders whose fields stay at zero, false or null until set.
 */
package com.telredor.novosibirsk.ui.appwidget

import android.content.Context
import com.telredor.novosibirsk.R
import java.util.LinkedList

object WidgetConfigurations {

    /**
     * Small variant: the balance is shown without kopecks, the contract string is shorter and the
     * fonts are smaller. Its date coefficient is 0.6, where medium uses 0.5.
     */
    val smallConfig: WidgetConfig by lazy {
        WidgetConfig().apply {
            layoutRes = R.layout.widget_small
            layoutUnauthorizedRes = R.layout.widget_small_unauth
            contractFormatStringRes = R.string.text_main_contract_number_mini
            balanceWithKopecks = false
            configActivityClass = SmallWidgetActivity::class.java

            balanceFontSizeSP = 36
            contractFontSizeSP = 16
            dateFontSizeSP = 16
            remainingFontSizeSP = 16

            balanceHeightCoefficient = 0.75f
            contractHeightCoefficient = 0.5f
            dateHeightCoefficient = 0.6f
            remainingHeightCoefficient = 0.5f
        }
    }

    val mediumConfig: WidgetConfig by lazy {
        WidgetConfig().apply {
            layoutRes = R.layout.widget_medium
            layoutUnauthorizedRes = R.layout.widget_medium_unauth
            contractFormatStringRes = R.string.text_main_contract_number
            balanceWithKopecks = true
            configActivityClass = MediumWidgetActivity::class.java

            balanceFontSizeSP = 54
            contractFontSizeSP = 18
            dateFontSizeSP = 18
            remainingFontSizeSP = 18

            balanceHeightCoefficient = 0.75f
            contractHeightCoefficient = 0.5f
            dateHeightCoefficient = 0.5f
            remainingHeightCoefficient = 0.5f
        }
    }

    /**
     * Returns a new list with dark at index 0 and light at index 1. Colours are resolved against
     * the context's current resources.
     */
    fun getWidgetStyles(context: Context): List<WidgetStyle> {
        val list = LinkedList<WidgetStyle>()

        val dark = WidgetStyle()
        dark.styleName = context.getString(R.string.widget_style_dark)
        dark.widgetPanelRes = R.drawable.widget_panel_dark
        // The dark panel is marked to skip alpha, while the light panel below is marked to take
        // it.
        dark.applyAlphaToPanel = false
        dark.balanceColor = context.resources.getColor(R.color.font_dark_primary)
        dark.balanceNegativeColor = context.resources.getColor(R.color.font_dark_secondary)
        dark.contractColor = context.resources.getColor(R.color.font_dark_secondary)
        // Remaining and last-update text reuse the contract colour, so the three change together.
        dark.remainingColor = dark.contractColor
        dark.lastUpdateColor = dark.contractColor
        // 255 is full opacity for the buttons.
        dark.buttonsAlpha = 255
        list.add(dark)

        val light = WidgetStyle()
        light.styleName = context.getString(R.string.widget_style_light)
        light.widgetPanelRes = R.drawable.widget_panel
        light.applyAlphaToPanel = true
        light.balanceColor = context.resources.getColor(R.color.font_light_primary)
        light.balanceNegativeColor = context.resources.getColor(R.color.font_light_secondary)
        light.contractColor = context.resources.getColor(R.color.font_light_secondary)
        light.remainingColor = light.contractColor
        light.lastUpdateColor = light.contractColor
        light.buttonsAlpha = 255
        list.add(light)

        return list
    }

    class WidgetConfig {
        var layoutRes = 0
        var layoutUnauthorizedRes = 0
        var contractFormatStringRes = 0
        var balanceWithKopecks = false
        /**
         * Null until set; each shared config sets it to its configure activity.
         */
        var configActivityClass: Class<*>? = null

        // in scaled pixels
        var balanceFontSizeSP = 0
        var contractFontSizeSP = 0
        var dateFontSizeSP = 0
        var remainingFontSizeSP = 0

        /**
         * Plain floats with no unit; the shared configs use values from 0.5 to 0.75.
         */
        var balanceHeightCoefficient = 0f
        var contractHeightCoefficient = 0f
        var dateHeightCoefficient = 0f
        var remainingHeightCoefficient = 0f
    }

    class WidgetStyle {
        var styleName: String? = null
        var widgetPanelRes = 0
        var applyAlphaToPanel = false

        var buttonsAlpha = 0

        var balanceColor = 0
        var balanceNegativeColor = 0
        var contractColor = 0
        var remainingColor = 0
        var lastUpdateColor = 0
    }
}
