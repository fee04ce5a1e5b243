/*
 * Refreshes balance widgets. It shows a spinner on every widget and fetches the balance once per
 * distinct linked account through the backend API. Results are stored in BalanceHolder, and then
 * every small and medium widget is redrawn from that cache. updateDataAndUI drives this sequence,
 * while updateWidgets and updateWidget redraw from the cache alone. For each widget, the
 * authorized or unauthorized layout is chosen by whether its account still exists in
 * AccountManager, the style comes from WidgetPreferences, and drawing is delegated to a new
 * UIUpdater.
 */
package com.telredor.novosibirsk.ui.appwidget

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.util.Log
import android.widget.RemoteViews
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.UserApi
import com.telredor.novosibirsk.app.backend.UserApiFactory
import com.telredor.novosibirsk.app.backend.dto.Balance
import com.telredor.novosibirsk.auth.AccountHelper
import com.telredor.novosibirsk.utils.Format
import com.telredor.novosibirsk.utils.WidgetPreferences
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.toFlowable
import org.koin.core.KoinComponent

class UpdateHandler : IUpdateHandler, KoinComponent {

	/**
	 * The Koin root scope resolves both the UserApiFactory, lazily on first request, and the
	 * Context used to read the base URL.
	 */
	private val rootScope = getKoin().rootScope
	private val userApiFactory: UserApiFactory by lazy { rootScope.get<UserApiFactory>() }
	/**
	 * Milliseconds the spinner should stay up before the redraw in updateDataAndUI.
	 */
	private val minProgressShowTime: Long = 500

	/**
	 * Holds the balance subscription so its completion handler can dispose it.
	 */
	private var updateWidgetsDisposable: Disposable? = null

	/**
	 * This method is an entry point for widget.
	 * It executes in progress worker's thread.
	 */
	override fun updateDataAndUI(context: Context) {
		Log.i("elgorod", "BalanceWidget:UpdateDataAndUI")

		// Pads the elapsed time up to the minimum. For example, if updateBalanceData returns after
		// 120 ms, the thread sleeps 380 ms more.
		val startTime = System.currentTimeMillis()
		updateBalanceData(context)

		val elapsedTime = System.currentTimeMillis() - startTime
		if (elapsedTime < minProgressShowTime)
			waitFor(minProgressShowTime - elapsedTime)

		// Redraws every widget from the cached balances, whatever the fetch produced.
		updateWidgets(context)
	}

	/**
	 * Method to redraw all widgets.
	 * It updates widget` progress and/or data, if the widget is authorized.
	 */
	override fun updateWidgets(context: Context) {
		val widgetsSmallIds = WidgetFinder.getSmallWidgetIds(context)
		val widgetsMediumIds = WidgetFinder.getMediumWidgetIds(context)
		val smallWidgetConfig = WidgetConfigurations.smallConfig
		val mediumWidgetConfig = WidgetConfigurations.mediumConfig

		// Small and medium widgets are found separately so each gets its own size configuration.
		widgetsSmallIds.forEach { id -> updateWidget(context, id, smallWidgetConfig) }
		widgetsMediumIds.forEach { id -> updateWidget(context, id, mediumWidgetConfig) }
	}

	override fun updateWidget(context: Context, widgetId: Int, config: WidgetConfigurations.WidgetConfig) {

		Log.i("elgorod", "BalanceWidget:Update widget with id $widgetId")

		val accountManager = AccountManager.get(context)
		val account = WidgetUtil.getAccount(widgetId)
		// A widget counts as authorized only if it is mapped to an account and that account still
		// exists on the device.
		val isAuthorized = account != null && AccountHelper.isExists(accountManager, account)

		val widgetRemoteViews = createRemoteViews(context, isAuthorized, config)
		val style = getStyle(context, widgetId)
		val uiUpdater = UIUpdater(context, widgetRemoteViews, widgetId, config, style)

		uiUpdater.showProgress(false)

		// Repeating the null check lets Kotlin smart-cast account to non-null, which it cannot
		// infer from isAuthorized.
		if (account != null && isAuthorized) updateUI(account, context, widgetId, uiUpdater)
		else uiUpdater.updateNotAuth(widgetId)
	}

	private fun createRemoteViews(
		context: Context,
		isAuthorized: Boolean,
		config: WidgetConfigurations.WidgetConfig
	): RemoteViews {
		// Unauthorized widgets get a separate layout; UIUpdater.updateNotAuth touches only views
		// present in both.
		val layoutRes = if (isAuthorized) config.layoutRes else config.layoutUnauthorizedRes
		return RemoteViews(context.packageName, layoutRes)
	}

	private fun showProgress(context: Context) {
		val widgetsSmallIds = WidgetFinder.getSmallWidgetIds(context)
		val widgetsMediumIds = WidgetFinder.getMediumWidgetIds(context)
		val smallWidgetConfig = WidgetConfigurations.smallConfig
		val mediumWidgetConfig = WidgetConfigurations.mediumConfig
		val accountManager = AccountManager.get(context)

		widgetsSmallIds.forEach { id -> showProgress(context, accountManager, id, smallWidgetConfig) }
		widgetsMediumIds.forEach { id -> showProgress(context, accountManager, id, mediumWidgetConfig) }
	}

	private fun showProgress(
		context: Context,
		accountManager: AccountManager,
		widgetId: Int,
		config: WidgetConfigurations.WidgetConfig
	) {
		val account = WidgetUtil.getAccount(widgetId)
		val isAuthorized = account != null && AccountHelper.isExists(accountManager, account)
		val widgetRemoteViews = createRemoteViews(context, isAuthorized, config)
		val style = getStyle(context, widgetId)
		val view = UIUpdater(context, widgetRemoteViews, widgetId, config, style)

		// These views carry only the layout and the spinner visibility. The widget shows just the
		// spinner until a later full update replaces them.
		view.showProgress(true)
		view.updateWidget()

	}

	/**
	 * Style - color scheme of a widget.
	 */
	private fun getStyle(context: Context, widgetId: Int): WidgetConfigurations.WidgetStyle {
		val styleIndex = WidgetPreferences.getStyle(widgetId)
		// The stored index must fall within the style list, or the lookup throws.
		return WidgetConfigurations.getWidgetStyles(context)[styleIndex]
	}

	private fun updateBalanceData(context: Context) {
		showProgress(context)
		val accountsToUpdate = arrayListOf<Account>()
		// Widgets without a linked account are skipped and fetch nothing.
		WidgetFinder.getWidgetIds(context).forEach {
			val account = WidgetUtil.getAccount(it)
			if (account != null)
				accountsToUpdate.add(account)
		}

		// distinct means two widgets on the same account cause one request. The redraw in
		// onComplete runs only after every request completes. If any request fails, only the error
		// is logged.
		updateWidgetsDisposable = accountsToUpdate.distinct().toFlowable()
			.flatMapCompletable { account -> requestBalance(account) }
			.subscribe(
				{
					updateWidgets(context)
					updateWidgetsDisposable?.dispose()
				},
				{ error -> Log.e("elgorod", "error", error) }
			)
	}

	private fun requestBalance(account: Account): Completable {
		// Builds a UserApi for this account against the base_url string resource.
		return userApiFactory.getApiByClass(
			rootScope.get<Context>().getString(R.string.base_url),
			clazz = UserApi::class.java,
			account = account
		)
			.getBalance2()
			.flatMapCompletable { balance: Balance ->
				Log.i("elgorod", "Got balance ${balance.balance}")
				// Stores the balance per account so that updateUI can later read it through
				// loadBalance.
				BalanceHolder.storeBalance(account, balance)
				Completable.complete()
			}
	}

	private fun waitFor(ms: Long) {
		try {
			Thread.sleep(ms)
		} catch (e: InterruptedException) {
			// An interrupted sleep only ends the wait early; the redraw still follows.
			Log.e("elgorod", "BalanceWidget:UpdateDataAndUI thread has interrupted")
		}
	}

	private fun updateUI(account: Account, context: Context, widgetId: Int, uiUpdater: UIUpdater) {
		val balanceToUpdate = BalanceHolder.loadBalance(account)

		// With no cached balance the account is shown without one, which replaces the spinner.
		if (balanceToUpdate !== null) {
			val enoughFor = balanceToUpdate.enoughFor
			val enoughForString =
				if (enoughFor == null)
					""
				else if (enoughFor > 30)
					// Any value above 30 days shows a fixed message. For example, enoughFor 5 uses
					// the plural form for quantity 5, and 45 uses the fixed text.
					context.resources.getString(R.string.is_enough_to_go_a_long_way)
				else
					context.resources.getQuantityString(R.plurals.enough_for_n_days, enoughFor, enoughFor)

			val balance = balanceToUpdate.balance

			val balanceString: String =
				if (balance != null)
					Format.currency(balance)
				else
					""

			// The account name is drawn as the contract text, and only a balance below zero is
			// highlighted. Passing null for the remaining text keeps that slot invisible.
			uiUpdater.updateAuth(
				widgetId,
				account.name,
				balanceString,
				balance != null && balance < 0,
				enoughForString,
				null
			)
		} else {
			// A cache miss still shows the account name, with every other slot invisible.
			uiUpdater.updateAuth(widgetId, account.name, null, false, null, null)
		}
	}

}
