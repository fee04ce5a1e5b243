/*
 * Tests home-screen widgets on Robolectric's AppWidgetManager shadow with native graphics. place
 * creates a widget and opens its configuration activity. Applying there stores settings in
 * WidgetPreferences, and UpdateWorker, run through the WorkManager that startWorkManager installs,
 * fetches the balance into BalanceHolder and redraws the host's view. Balance and contract number
 * are drawn as bitmaps, so tests look for pixels of a colour resource rather than for text.
 * refresh presses the refresh button through WidgetUpdateService. Since the worker redraws from
 * another thread, every check of a drawn view polls with awaitMain.
 */
package com.telredor.novosibirsk.ui.appwidget

import android.accounts.AccountManager
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.telredor.novosibirsk.BackendTest
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.auth.AccountHelper
import com.telredor.novosibirsk.awaitMain
import com.telredor.novosibirsk.signIn
import com.telredor.novosibirsk.ui.SplashScreenActivity
import com.telredor.novosibirsk.utils.WidgetPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowDialog

/**
 * The home-screen widget on Robolectric's widget host, its balance fetched by UpdateWorker from the
 * stand-in backend. Native graphics, so that the colours of the drawn texts can be read.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetTest : BackendTest() {

    /**
     * A getter, so each access gets the current test's application rather than one captured
     * earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    /**
     * A WorkManager of this test's application: the one that the manifest's initializer builds
     * stays with the first test's application for the rest of the run. WorkManager runs work only
     * in the app's main process, which it tells by the process name that a device gives.
     */
    @Before
    fun startWorkManager() {
        ShadowApplication.setProcessName(app.applicationInfo.processName)
        val configuration = Configuration.Builder().build()
        // setDelegate replaces the instance that WorkManager.getInstance returns, with a task
        // executor built from the configuration's own.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, configuration, WorkManagerTaskExecutor(configuration.taskExecutor)))
    }

    /** Places a widget as the home screen does: the provider draws it, then its configuration screen opens. */
    private fun <T : WidgetActivity> place(provider: Class<out WidgetProvider>, layout: Int, screen: Class<T>): Pair<Int, T> {
        // createWidget has the provider draw the widget and returns its id.
        val id = widgets.createWidget(provider, layout)
        val intent = Intent(app, screen).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        // setup() runs the configuration activity through create, start and resume.
        return id to Robolectric.buildActivity(screen, intent).setup().get()
    }

    /**
     * Null when the image is missing, not visible or not drawn from a bitmap.
     */
    private fun View.bitmap(id: Int): Bitmap? =
        findViewById<ImageView>(id)?.takeIf { it.visibility == View.VISIBLE }?.let { (it.drawable as? BitmapDrawable)?.bitmap }

    /** Whether any pixel has exactly the colour: the inside of a glyph does. */
    private fun Bitmap.drawn(color: Int): Boolean {
        // Reads every pixel into one array. app.getColor resolves the resource to an ARGB value
        // that must match exactly, so only solid pixels count, not blended edges.
        val pixels = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }
        return app.getColor(color) in pixels
    }

    /** Presses the widget's refresh button: the host starts WidgetUpdateService, which hands over to UpdateWorker. */
    private fun refresh(widgetId: Int) {
        // The click fires the widget's pending intent, which the application shadow records as a
        // started service.
        widgets.getViewFor(widgetId).findViewById<View>(R.id.widget_update_clickable).performClick()
        val started = shadowOf(app).nextStartedService
        assertEquals(WidgetUpdateService::class.java.name, started.component!!.className)
        // The recorded intent starts the service by hand: flags 0, start id 1.
        Robolectric.buildService(WidgetUpdateService::class.java, started).create().startCommand(0, 1)
    }

    @Test
    fun aConfiguredWidgetDrawsTheStandInsBalanceAndOpensTheAppOnItsAccount() {
        val account = signIn(backend.individual)
        val (id, screen) = place(SmallWidgetProvider::class.java, R.layout.widget_small, SmallWidgetActivity::class.java)

        // Spinner position 2 is stored as an update interval of 48, as the assertion below checks.
        screen.findViewById<Spinner>(R.id.update_interval_spinner).setSelection(2)
        screen.findViewById<View>(R.id.patient_theme_radiobutton).performClick()
        // Transparency 40 % leaves 60 % opacity: 255 * 60 / 100 = 153, the background alpha
        // checked below.
        screen.findViewById<SeekBar>(R.id.opacity_seekbar).progress = 40
        screen.findViewById<View>(R.id.apply_button).performClick()

        // On success the configuration returns RESULT_OK with the widget's id and finishes, as a
        // home screen expects.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(id, shadowOf(screen).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        assertTrue(screen.isFinishing)
        // The settings are stored per widget id: the signed-in account, style 1 from the radio
        // button chosen above, transparency 40 and interval 48.
        assertEquals(listOf<Any?>("1000123", 1, 40, 48), listOf(WidgetPreferences.getAccount(id),
            WidgetPreferences.getStyle(id), WidgetPreferences.getTransparency(id), WidgetPreferences.getUpdateInterval(id)))

        // The worker that the screen scheduled fetches the balance into BalanceHolder and draws it
        // in the light style's colour on the light panel, 40 % transparent
        // (the worker's thread redraws the host's view while the test reads it, so it waits for both texts)
        awaitMain { widgets.getViewFor(id).let { it.bitmap(R.id.widget_balance_image)?.drawn(R.color.font_light_primary) == true &&
            it.bitmap(R.id.widget_contract_image)?.drawn(R.color.font_light_secondary) == true } }
        val view = widgets.getViewFor(id)
        // BalanceHolder keeps the balance from the backend's seed for this account.
        assertEquals(512.4, BalanceHolder.loadBalance(account)!!.balance)
        assertEquals(153, view.findViewById<ImageView>(R.id.widget_background).imageAlpha)

        // Tapping the widget opens SplashScreenActivity with the account's name, so the app starts
        // on that account.
        view.findViewById<View>(R.id.widget_main_clickable).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(SplashScreenActivity::class.java.name, opened.component!!.className)
        assertEquals("1000123", opened.getStringExtra(SplashScreenActivity.EXTRA_TARGET_ACCOUNT_NAME))
    }

    @Test
    fun refreshingFetchesTheBalanceAgainAndShowsSignInOnceTheAccountIsGone() {
        val account = signIn(backend.company)
        val (id, screen) = place(MediumWidgetProvider::class.java, R.layout.widget_medium, MediumWidgetActivity::class.java)
        screen.findViewById<View>(R.id.light_theme_radiobutton).performClick()
        screen.findViewById<View>(R.id.apply_button).performClick()
        // With the light theme chosen, a positive balance is drawn in font_dark_primary.
        awaitMain { widgets.getViewFor(id).bitmap(R.id.widget_balance_image)?.drawn(R.color.font_dark_primary) == true }

        // A debt is drawn in the style's secondary colour
        backend.company.obj("balance").put("balance", -75.5)
        refresh(id)
        awaitMain { widgets.getViewFor(id).bitmap(R.id.widget_balance_image)?.drawn(R.color.font_dark_secondary) == true }
        assertEquals(-75.5, BalanceHolder.loadBalance(account)!!.balance)

        // With the account removed, the next refresh leaves no balance image and shows the sign-in
        // text instead.
        AccountHelper.removeAccount(AccountManager.get(app), account)
        refresh(id)
        awaitMain { widgets.getViewFor(id).findViewById<View>(R.id.widget_balance_image) == null }
        assertEquals(app.getString(R.string.widget__sign_in), widgets.getViewFor(id).findViewById<TextView>(R.id.widget_main_clickable).text)
    }

    @Test
    fun withoutAnAccountTheConfigurationAsksToSignInAndPlacesNoWidget() {
        val (id, screen) = place(SmallWidgetProvider::class.java, R.layout.widget_small, SmallWidgetActivity::class.java)
        screen.findViewById<View>(R.id.apply_button).performClick()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's title is read through the AppCompat title id, since the dialog is an
        // AppCompat AlertDialog.
        assertEquals(app.getString(R.string.widget_setting__need_auth), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work that the button's click posted to the main looper before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle()

        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(SplashScreenActivity::class.java.name, opened.component!!.className)
        // The sign-in opens the app's launch screen with ACTION_MAIN. The configuration finishes
        // cancelled, so no widget is placed and no balance image is drawn.
        assertEquals(Intent.ACTION_MAIN, opened.action)
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
        assertNull(widgets.getViewFor(id).findViewById<View>(R.id.widget_balance_image))
    }

    @Test
    fun aWidgetWhoseBalanceCannotBeFetchedShowsItsAccountAfterTheSpinner() {
        // A contract whose balance no earlier case has put in BalanceHolder, which lives as long as the process
        backend.individual.state.put("login", "1000124")
        // The sign-in happens after the login change, so the account's name is 1000124.
        signIn(backend.individual)
        val (id, screen) = place(SmallWidgetProvider::class.java, R.layout.widget_small, SmallWidgetActivity::class.java)
        // The backend is shut down before applying, so the worker's request fails.
        backend.shutdown()
        screen.findViewById<View>(R.id.apply_button).performClick()

        // The worker shows the spinner for half a second at least, then its failed request leaves no balance
        awaitMain { widgets.getViewFor(id).findViewById<View>(R.id.widget_progress)?.visibility == View.VISIBLE }
        // Once the spinner is gone, the contract number is drawn, and the wait needs both.
        awaitMain { widgets.getViewFor(id).let { it.findViewById<View>(R.id.widget_progress).visibility == View.GONE &&
            it.bitmap(R.id.widget_contract_image) != null } }
        // The failed request leaves no balance image.
        assertNull(widgets.getViewFor(id).bitmap(R.id.widget_balance_image))
    }
}
