/*
 * Builds the look of one home-screen widget inside a RemoteViews and pushes it to
 * AppWidgetManager. A caller creates one instance per widget, giving it a config (font sizes,
 * height coefficients, config activity) and a style (colors, panel, button alpha). The caller then
 * calls updateNotAuth or updateAuth. Each of these hides the progress indicator, attaches click
 * PendingIntents, applies the background transparency from WidgetPreferences and ends with
 * updateWidget. Texts are drawn to bitmaps by BitmapTextDrawer and set on image views rather than
 * text views.
 */
package com.telredor.novosibirsk.ui.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.ui.SplashScreenActivity
import com.telredor.novosibirsk.ui.utils.BitmapTextDrawer
import com.telredor.novosibirsk.utils.WidgetPreferences

class UIUpdater(
	private val context: Context,
	private val remoteViews: RemoteViews,
	private val widgetId: Int,
	private val config: WidgetConfigurations.WidgetConfig,
	private val style: WidgetConfigurations.WidgetStyle
) {

	/**
	 * The click target uses the widgetId argument, while transparency and the final push use the
	 * constructor's widgetId.
	 */
	fun updateNotAuth(widgetId: Int) {
		showProgress(false)

		setPrimaryClickIntent(widgetId)
		applyWidgetTransparency()
		updateWidget()
	}

	fun updateAuth(
		widgetId: Int,
		contractText: String?,
		balanceText: String?,
		highlightedBalance: Boolean,
		enoughFor: String?,
		remainingText: String?
	) {
		showProgress(false)

		setPrimaryClickIntent(widgetId)
		applyWidgetTransparency()
		setConfigClickIntent()
		setUpdateClickIntent()

		// Each text below is drawn only when non-null. A null text is made INVISIBLE rather than
		// GONE, so its slot still takes space and the layout does not shift.
		remoteViews.setImageViewResource(R.id.widget_background, style.widgetPanelRes)

		setAlpha(R.id.widget_pref_icon, style.buttonsAlpha)
		setAlpha(R.id.widget_update_icon, style.buttonsAlpha)

		// Balance
		if (balanceText != null) {
			// For example, balanceText "120.50" becomes "120.50" plus a space and the ruble_symbol
			// string.
			val balanceString = "$balanceText ${context.getString(R.string.ruble_symbol)}"
			val balanceBitmap = BitmapTextDrawer.getFontBitmap(
				context,
				balanceString,
				FONT_ROBOTO_BOLD,
				if (highlightedBalance) style.balanceNegativeColor else style.balanceColor,
				config.balanceFontSizeSP,
				config.balanceHeightCoefficient
			)
			remoteViews.setImageViewBitmap(R.id.widget_balance_image, balanceBitmap)
			remoteViews.setViewVisibility(R.id.widget_balance_image, View.VISIBLE)
		} else {
			remoteViews.setViewVisibility(R.id.widget_balance_image, View.INVISIBLE)

		}

		// Contract
		if (contractText != null) {
			val contractBitmap = BitmapTextDrawer.getFontBitmap(
				context,
				contractText,
				FONT_ROBOTO_BOLD,
				style.contractColor,
				config.contractFontSizeSP,
				config.contractHeightCoefficient
			)
			remoteViews.setImageViewBitmap(R.id.widget_contract_image, contractBitmap)
			remoteViews.setViewVisibility(R.id.widget_contract_image, View.VISIBLE)
		} else {
			remoteViews.setViewVisibility(R.id.widget_contract_image, View.INVISIBLE)
		}

		// Remaining

		if (remainingText != null) {
			val remainingBitmap = BitmapTextDrawer.getFontBitmap(
				context,
				remainingText,
				FONT_ROBOTO_BOLD,
				style.remainingColor,
				config.remainingFontSizeSP,
				config.remainingHeightCoefficient
			)
			remoteViews.setImageViewBitmap(R.id.widget_remaining_image, remainingBitmap)
			remoteViews.setViewVisibility(R.id.widget_remaining_image, View.VISIBLE)
		} else {
			remoteViews.setViewVisibility(R.id.widget_remaining_image, View.INVISIBLE)
		}

		// Date
		if (enoughFor != null) {
			// The enoughFor text goes into the widget_update_image slot and uses the date font
			// settings and lastUpdateColor.
			val dateBitmap = BitmapTextDrawer.getFontBitmap(
				context,
				enoughFor,
				FONT_ROBOTO_BOLD,
				style.lastUpdateColor,
				config.dateFontSizeSP,
				config.dateHeightCoefficient
			)
			remoteViews.setImageViewBitmap(R.id.widget_update_image, dateBitmap)
			remoteViews.setViewVisibility(R.id.widget_update_image, View.VISIBLE)
		} else {
			remoteViews.setViewVisibility(R.id.widget_update_image, View.INVISIBLE)
		}

		updateWidget()
	}

	fun showProgress(show: Boolean) {
		// The content and the spinner are mutually exclusive. Using GONE removes the hidden one
		// from layout entirely.
		remoteViews.setViewVisibility(R.id.content_layout, if (show) View.GONE else View.VISIBLE)
		remoteViews.setViewVisibility(R.id.widget_progress, if (show) View.VISIBLE else View.GONE)
	}

	fun updateWidget() {
		val manager = AppWidgetManager.getInstance(context)
		// Sends the whole RemoteViews for this widget, replacing whatever the widget showed
		// before.
		manager.updateAppWidget(widgetId, remoteViews)
	}

	private fun setPrimaryClickIntent(widgetId: Int) {
		val openIntent = Intent(context, SplashScreenActivity::class.java)
		// PendingIntent matching ignores extras. A nanoTime-based action therefore makes each
		// Intent distinct, so request code 0 cannot make widgets share one PendingIntent and
		// overwrite each other's account-name extra through FLAG_UPDATE_CURRENT.
		openIntent.action = "WidgetClickAction:${System.nanoTime()}"
		openIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
		openIntent.putExtra("EXTRA_TARGET_ACCOUNT_NAME", WidgetUtil.getAccountName(widgetId))
		val openPendingIntent = PendingIntent.getActivity(context, 0, openIntent, getPendingIntentFlags())
		remoteViews.setOnClickPendingIntent(R.id.widget_main_clickable, openPendingIntent)
	}

	private fun setConfigClickIntent() {
		val confIntent = Intent(context, config.configActivityClass)
			.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
			.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
		// Using widgetId as the request code keeps one PendingIntent per widget, because the
		// intents differ only in their extra.
		val confPendingIntent = PendingIntent.getActivity(context, widgetId, confIntent, getPendingIntentFlags())
		remoteViews.setOnClickPendingIntent(R.id.widget_pref_clickable, confPendingIntent)
	}

	private fun setUpdateClickIntent() {
		val updateIntent = Intent(context, WidgetUpdateService::class.java)
		// From API 26 the service is started as a foreground service. Request code 0 and an
		// identical intent mean every widget shares this PendingIntent.
		val updatePendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			PendingIntent.getForegroundService(context, 0, updateIntent, getPendingIntentFlags())
		else
			PendingIntent.getService(context, 0, updateIntent, getPendingIntentFlags())
		remoteViews.setOnClickPendingIntent(R.id.widget_update_clickable, updatePendingIntent)
	}

	/**
	 * Apply a value to transparency of the background.
	 * Parameter Tr (%) sets the transparency level from 0% to 100%. We set alpha value as (100-Tr) * 2.55.
	 */
	private fun applyWidgetTransparency() {
		// Multiplying before dividing keeps integer precision. A transparency of 30 gives 70 * 255
		// / 100 = 178, 0 gives 255 and 100 gives 0.
		setAlpha(
			R.id.widget_background,
			(100 - WidgetPreferences.getTransparency(widgetId)) * 255 / 100
		)
	}

	private fun setAlpha(viewId: Int, alpha: Int) {
		// Invokes setImageAlpha(int) on the target view through RemoteViews, so viewId must refer
		// to a view that has that method, such as an ImageView.
		remoteViews.setInt(viewId, "setImageAlpha", alpha)
	}

	/**
	 * Callers here use the default, so PendingIntents are immutable from API 23. FLAG_MUTABLE
	 * exists only from API 31, and on older versions only FLAG_UPDATE_CURRENT is set.
	 */
	private fun getPendingIntentFlags(isMutable: Boolean = false): Int {
		return if (isMutable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
		else if (!isMutable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
		else
			PendingIntent.FLAG_UPDATE_CURRENT
	}

	companion object {
		/**
		 * Font path handed to BitmapTextDrawer for every text image in this widget.
		 */
		private const val FONT_ROBOTO_BOLD = "fonts/Roboto-Bold.ttf"
	}

}
