/*
 * Lets the user configure one home-screen widget: it reads the widget id from the launching intent
 * and fills an account list, an update-interval list, a style choice and an opacity bar from the
 * preferences saved for that id. Apply only goes ahead when the account list shows rows. It then
 * saves the choices, redraws the widget with the subclass's config, returns the id as RESULT_OK,
 * schedules UpdateWorker and closes. With no accounts the user is sent to the splash screen
 * instead.
 */
package com.telredor.novosibirsk.ui.appwidget

import android.accounts.AccountManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.SeekBar
import android.widget.Spinner
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.auth.AccountHelper
import com.telredor.novosibirsk.ui.BaseActivity
import com.telredor.novosibirsk.ui.SplashScreenActivity
import com.telredor.novosibirsk.utils.WidgetPreferences
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.concurrent.TimeUnit

abstract class WidgetActivity : BaseActivity(R.layout.activity_appwidget_configure) {
    private var appWidgetId = 0
    private lateinit var accounts: List<String>
    private lateinit var accountManager: AccountManager
    /**
     * Spinner position maps to hours: position 0 is 12, 1 is 24 and 2 is 48. The order must match
     * the interval strings in setupIntervalsSpinner.
     */
    private val updateIntervalValues = arrayOf(12, 24, 48)

    /**
     * Layout and sizing set handed to the widget redraw on apply.
     */
    abstract val config: WidgetConfigurations.WidgetConfig

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        accountManager = AccountManager.get(this)
        accounts = AccountHelper.getAccounts(accountManager).map {account -> account.name}

        // When the extra is absent the id falls back to INVALID_APPWIDGET_ID, and every preference
        // read and write below uses that value.
        appWidgetId = intent.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        )

        this.findViewById<SeekBar>(R.id.opacity_seekbar).progress = WidgetPreferences.getTransparency(appWidgetId)

        setupAccountsSpinner()
        setupIntervalsSpinner()
        setupStyleSettings()
        setupApplyButton()
    }

    private fun setupAccountsSpinner() {
        val accountsAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, accounts)
        accountsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.account_spinner).adapter = accountsAdapter
        // Preselects the account saved for this widget by its position in the name list.
        findViewById<Spinner>(R.id.account_spinner).setSelection(accounts.indexOf(WidgetPreferences.getAccount(appWidgetId)))
    }

    private fun setupIntervalsSpinner() {
        val intervalsAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
                arrayListOf(
                        getString(R.string.widget_setting__12h),
                        getString(R.string.widget_setting__24h),
                        getString(R.string.widget_setting__48h)
                )
        )
        intervalsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.update_interval_spinner).adapter = intervalsAdapter
        // Loading reverses the mapping: a saved 48 gives indexOf 2, which selects the 48h row.
        findViewById<Spinner>(R.id.update_interval_spinner).setSelection(updateIntervalValues.indexOf(WidgetPreferences.getUpdateInterval(appWidgetId)))
    }

    private fun saveSettings() {
        // Any state other than the light button checked is stored as style 1, matching
        // setupStyleSettings, which maps 1 to the other button.
        val styleId = if (!findViewById<MaterialRadioButton>(R.id.light_theme_radiobutton).isChecked) 1 else 0
        // Indexes by spinner position, so it relies on the apply guard that the account list is
        // not empty.
        val accountName = accounts[findViewById<Spinner>(R.id.account_spinner).selectedItemPosition]
        val updateInterval = updateIntervalValues[findViewById<Spinner>(R.id.update_interval_spinner).selectedItemPosition]
        WidgetPreferences.setAccount(appWidgetId, accountName)
        WidgetPreferences.setStyle(appWidgetId, styleId)
        WidgetPreferences.setTransparency(appWidgetId, findViewById<SeekBar>(R.id.opacity_seekbar).progress)
        WidgetPreferences.setUpdateInterval(appWidgetId, updateInterval)
    }

    private fun setupStyleSettings() {
        when (WidgetPreferences.getStyle(appWidgetId)) {
            0 -> {
                findViewById<MaterialRadioButton>(R.id.light_theme_radiobutton).isChecked = true
            }
            1 -> {
                findViewById<MaterialRadioButton>(R.id.patient_theme_radiobutton).isChecked = true
            }
            else -> {
                findViewById<MaterialRadioButton>(R.id.light_theme_radiobutton).isChecked = true
            }
        }
    }

    private fun setupApplyButton() {
        findViewById<Button>(R.id.apply_button).setOnClickListener {
            // A spinner with no accounts has no child views, so this count decides whether there
            // is anything to save.
            if (this@WidgetActivity.findViewById<Spinner>(R.id.account_spinner).childCount > 0) {
                // Settings are written before the redraw and before the worker is scheduled.
                saveSettings()
                WidgetUpdater.updateHandler.updateWidget(this@WidgetActivity, appWidgetId, config)
                val result = Intent()
                result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                // The widget host expects RESULT_OK carrying the same EXTRA_APPWIDGET_ID in order
                // to keep the new widget.
                setResult(RESULT_OK, result)
                UpdateWorker.enqueue(this, 15, TimeUnit.MINUTES)
                FirebaseAnalytics.getInstance(this).logEvent("WIDGET_ADDED", null)
                finish()
            } else {
                MaterialAlertDialogBuilder(this@WidgetActivity).setTitle(getString(R.string.widget_setting__need_auth))
                        .setPositiveButton(getString(R.string.ok_upper_case)) { _, _ ->
                            openAppAndFinish()
                        }
                        .show()
            }
        }
    }

    /**
     * Starts the splash screen as a launcher entry with no animation, then finishes without
     * setting a result, so the result stays at the default RESULT_CANCELED.
     */
    private fun openAppAndFinish() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        intent.component = ComponentName(this, SplashScreenActivity::class.java)
        startActivity(intent)
        finish()
    }
}
