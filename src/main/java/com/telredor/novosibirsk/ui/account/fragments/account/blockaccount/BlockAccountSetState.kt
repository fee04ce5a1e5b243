/*
 * Drives the set state. On show() it clears any earlier choice and requests the settings. The
 * settings observer fills in the terms and cost lines and makes the calendar usable. The
 * calendar's dates arrive through the fragment's onActivityResult and are priced and prechecked.
 * Only a successful precheck stores blocking and reveals the activate button, which sends the
 * stored period. settings and blocking are the state shared between these steps, and each stays
 * null until its step is ready, which keeps its button inert.
 */
package com.telredor.novosibirsk.ui.account.fragments.account.blockaccount

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.app.backend.dto.VoluntaryBlocking
import com.telredor.novosibirsk.domain.model.VoluntaryBlockingSettingsModel
import com.telredor.novosibirsk.ui.viewmodel.BlockAccountViewModel
import com.telredor.novosibirsk.utils.Format
import com.telredor.novosibirsk.utils.TimeUtils.toDate
import com.telredor.novosibirsk.utils.UiUtils
import com.telredor.novosibirsk.utils.UiUtils.showCalendar
import org.koin.core.KoinComponent
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.ChronoUnit

/**
 * No blocking yet: the settings' terms and costs, the period chosen in the calendar (within the
 * settings), its cost, the server's precheck, then setting it.
 */
class BlockAccountSetState(
    view: View,
    onCurrentStateChanged: (BlockAccountBaseState) -> Unit,
    private val fragment: Fragment
) : BlockAccountBaseState(view, onCurrentStateChanged), KoinComponent {

    /**
     * Resolved lazily from Koin's root scope on first use, which happens in init.
     */
    private val viewModel by lazy { getKoin().rootScope.get<BlockAccountViewModel>() }

    /**
     * Null until the settings arrive. While it is null, the choose-period button and
     * onPeriodSelected do nothing.
     */
    private var settings: VoluntaryBlockingSettingsModel? = null

    /** The period the server has accepted, which the activate button sets. */
    private var blocking: VoluntaryBlocking? = null

    init {
        // Observed with the fragment as owner, not its view. Any data is shown even when it comes
        // with an error status.
        viewModel.settings.observe(fragment, Observer { res ->
            res.data?.let { showSettings(it) }
            if (res.status == Resource.Status.ERROR) showError(null)
        })
        root.findViewById<Button>(R.id.block_account_set_choose_period).setOnClickListener {
            settings?.let {
                // A blocking may be planned up to a year ahead of its first possible day.
                val from = LocalDate.parse(it.from)
                fragment.showCalendar(from, from.plusYears(1), it.maxDuration)
            }
        }
        root.findViewById<Button>(R.id.block_account_set_activate).setOnClickListener {
            blocking?.let { activate(it) }
        }
    }

    override fun show() {
        super.show()
        root.visibility = View.VISIBLE
        // Forgets any period accepted before, so activate cannot send a stale choice.
        blocking = null
        root.findViewById<TextView>(R.id.block_account_set_period).visibility = View.GONE
        root.findViewById<Button>(R.id.block_account_set_activate).visibility = View.GONE
        viewModel.updateSettings()
    }

    private fun showSettings(settings: VoluntaryBlockingSettingsModel) {
        this.settings = settings
        root.findViewById<TextView>(R.id.block_account_set_terms).text = fragment.getString(
            R.string.voluntary_block__terms,
            Format.date(LocalDate.parse(settings.from).toDate()),
            settings.maxDuration
        )
        // One line per cost entry, in the map's iteration order, which onPeriodSelected also
        // relies on.
        root.findViewById<TextView>(R.id.block_account_set_costs).text = settings.costs.entries.joinToString("\n") {
            fragment.getString(R.string.voluntary_block__cost_up_to, it.key, Format.currency(it.value.toDouble()))
        }
    }

    /**
     * The calendar's period: its cost is the first of the settings' costs (in their order) whose
     * number of days covers it, both end days counted.
     */
    fun onPeriodSelected(from: LocalDate, to: LocalDate) {
        val costs = settings?.costs ?: return
        // Inclusive count: from 1 March to 10 March gives 9 + 1 = 10 days.
        val days = ChronoUnit.DAYS.between(from, to) + 1
        // Keys are day limits held as strings, and a key that is not a number counts as 0, so it
        // never matches. With costs {7: 100, 30: 300} and 10 days, 7 fails and 30 matches, so the
        // cost is 300.
        val cost = costs.entries.firstOrNull { (it.key.toLongOrNull() ?: 0) >= days }?.value
            ?: return showError(fragment.getString(R.string.voluntary_block__no_cost))
        val chosen = VoluntaryBlocking(from.toString(), to.toString(), cost.toDouble())

        // Cleared before the precheck, so the previous period cannot be activated while the new
        // one is being checked.
        blocking = null
        root.findViewById<Button>(R.id.block_account_set_activate).visibility = View.GONE
        root.findViewById<TextView>(R.id.block_account_set_period).apply {
            text = fragment.getString(R.string.voluntary_block__period, Format.date(from.toDate()),
                Format.date(to.toDate()), Format.currency(chosen.cost))
            visibility = View.VISIBLE
        }
        showProgress(true)
        // The observer captures this call's chosen value, so a success stores exactly the period
        // that was checked.
        viewModel.precheckVoluntaryBlocking(chosen).observe(fragment, Observer { res ->
            when (res.status) {
                Resource.Status.SUCCESS -> {
                    showProgress(false)
                    blocking = chosen
                    root.findViewById<Button>(R.id.block_account_set_activate).visibility = View.VISIBLE
                }
                Resource.Status.ERROR -> {
                    showProgress(false)
                    showError(res.message)
                }
                else -> {}
            }
        })
    }

    /** Once it is set, the screen turns to the active state when the blocking arrives. */
    private fun activate(chosen: VoluntaryBlocking) {
        showProgress(true)
        // LOADING and any other status keep the progress bar shown and both buttons disabled.
        viewModel.activateVoluntaryBlocking(chosen).observe(fragment, Observer { res ->
            when (res.status) {
                Resource.Status.SUCCESS -> showProgress(false)
                Resource.Status.ERROR -> {
                    showProgress(false)
                    showError(res.message)
                }
                else -> {}
            }
        })
    }

    /** The server's reason, or else a general one. */
    private fun showError(message: String?) {
        UiUtils.showMaterialAlertDialog(
            root.context,
            message ?: fragment.getString(R.string.voluntary_block__error_try_again_later),
            positiveText = fragment.getString(R.string.ok_upper_case)
        )
    }

    /**
     * Disables both buttons while a request runs, so no second precheck or activation starts from
     * this screen during it.
     */
    private fun showProgress(show: Boolean) {
        root.findViewById<ProgressBar>(R.id.block_account_set_progress_bar).visibility =
            if (show) View.VISIBLE else View.GONE
        root.findViewById<Button>(R.id.block_account_set_choose_period).isEnabled = !show
        root.findViewById<Button>(R.id.block_account_set_activate).isEnabled = !show
    }
}
