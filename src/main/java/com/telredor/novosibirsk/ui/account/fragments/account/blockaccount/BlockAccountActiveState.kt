/*
 * Shows an account's active voluntary block and lets the user cancel it. It takes the first
 * blocking record from the view model and draws a day-based progress bar, the period dates, an end
 * notice and the cost. show() binds two LiveData observers to the fragment. One renders the
 * record. The other follows the cancel request's status, toggling the spinner and showing a result
 * dialog. A cancel starts from a confirmation dialog, calls the view model, and returns through
 * that second observer. hide() removes both observers, so each show() should be paired with a
 * hide().
 */
package com.telredor.novosibirsk.ui.account.fragments.account.blockaccount

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.ui.viewmodel.BlockAccountViewModel
import com.telredor.novosibirsk.utils.Format
import com.telredor.novosibirsk.utils.TimeUtils
import com.telredor.novosibirsk.utils.UiUtils

import io.reactivex.disposables.CompositeDisposable

import java.util.Date

import org.koin.core.KoinComponent
import org.threeten.bp.temporal.ChronoUnit

class BlockAccountActiveState(
    view: View,
    onCurrentStateChanged: (BlockAccountBaseState) -> Unit,
    private val fragment: Fragment
) : BlockAccountBaseState(view, onCurrentStateChanged), KoinComponent {

    private val logTag = this::class.simpleName

    private val rootScope = getKoin().rootScope
    /**
     * Resolved from the Koin root scope on first access, which happens in show() rather than at
     * construction.
     */
    private val viewModel by lazy { rootScope.get<BlockAccountViewModel>() }

    private val compositeDisposable = CompositeDisposable()

    /** The cancel result that show() observes; the view model hands out a new one per fetch. */
    private var cancelResult: LiveData<Resource<Unit>>? = null

    override fun show() {
        super.show()
        root.visibility = View.VISIBLE

        viewModel.voluntaryBlocking.observe(fragment, Observer { res ->
            val model = res.data?.list?.firstOrNull()
            if (model != null) {
                // A date parse failure skips the header, progress and notice, but cost, spinner
                // and cancel button are still set up below.
                try {
                    val fromDate = TimeUtils.toDateFromString(model.from)
                    val toDate = TimeUtils.toDateFromString(model.to)

                    setupHeaderAndBlockingProgress(fromDate, toDate)

                    setupNotification(toDate)
                } catch (e: Throwable) {
                    Log.e(logTag, "date formatting error: ${e.message}")
                }

                setupCost(model.cost)

                showProgress(false)

                root.findViewById<Button>(R.id.block_account_active_cancel_block).setOnClickListener {
                    onCancelBlock()
                }
            }
        })

        // Keeps the exact LiveData instance observed here, so hide() detaches from that one even
        // if the view model later returns another.
        viewModel.cancelVoluntaryBlockingResult.also { cancelResult = it }.observe(fragment, Observer { res ->
            when (res.status) {
                Resource.Status.SUCCESS -> onCancelSuccess()
                Resource.Status.ERROR -> onCancelError()
                // While the request is in flight, the spinner shows and the cancel button is
                // disabled.
                Resource.Status.LOADING -> showProgress(true)
                else -> {}
            }
        })
    }

    override fun hide() {
        compositeDisposable.clear()
        // show() observes again, so its observers go here rather than pile up
        viewModel.voluntaryBlocking.removeObservers(fragment)
        cancelResult?.removeObservers(fragment)
        super.hide()
    }

    private fun setupHeaderAndBlockingProgress(fromDate: Date, toDate: Date) {
        // Inclusive count of calendar days. A block from the 1st to the 10th gives 9 + 1 = 10 as
        // the bar's maximum.
        val totalDays = ChronoUnit.DAYS.between(
            TimeUtils.toLocal(fromDate),
            TimeUtils.toLocal(toDate)
        ) + 1

        root.findViewById<ProgressBar>(R.id.block_account_active_pb).max = totalDays.toInt()

        val now = Date()
        // Before the start date the bar stays empty and the header reports the block as accepted
        // rather than active.
        if (now.before(fromDate)) {
            root.findViewById<ProgressBar>(R.id.block_account_active_pb).progress = 0
            root.findViewById<TextView>(R.id.block_account_active_header)
                .text = fragment.getString(R.string.voluntary_block__is_accepted)
        } else {
            // Whole local days elapsed since the start, excluding today. A block that started 3
            // days ago shows 3 of 10.
            val block = ChronoUnit.DAYS.between(
                TimeUtils.toLocal(fromDate),
                TimeUtils.toLocal(now)
            ).toInt()
            root.findViewById<ProgressBar>(R.id.block_account_active_pb).progress = block
            root.findViewById<TextView>(R.id.block_account_active_header)
                .text = fragment.getString(R.string.voluntary_block__is_active)
        }

        root.findViewById<TextView>(R.id.block_account_active_period_from).text = Format.date(fromDate)
        root.findViewById<TextView>(R.id.block_account_active_period_to).text = Format.date(toDate)
    }

    private fun setupCost(cost: Double) {
        // The cost row is made visible only once a record arrives.
        root.findViewById<LinearLayout>(R.id.block_account_active_cost_container).visibility = View.VISIBLE
        root.findViewById<TextView>(R.id.block_account_active_cost_value).text = fragment.getString(
            R.string.voluntary_block__cost_template,
            Format.currency(cost)
        )
    }

    private fun setupNotification(toDate: Date) {
        root.findViewById<TextView>(R.id.block_account_active_notification).text =
            fragment.getString(R.string.voluntary_block__will_finish, Format.date(toDate))
    }

    /**
     * Only the positive button of the confirmation triggers the request; the negative one just
     * closes the dialog.
     */
    private fun onCancelBlock() {
        val title = fragment.getString(R.string.voluntary_block__cancel_question)

        val okTxt = fragment.getString(R.string.voluntary_block__cancel_question_approve)
        val cancelTxt = fragment.getString(R.string.cancel)

        with(UiUtils) {
            showMaterialAlertDialog(root.context,
                title,
                positiveText = okTxt,
                negativeText = cancelTxt,
                positiveAction = { _, _ -> cancelBlock() }
            )
        }
    }

    private fun cancelBlock() {
        // No result is read here; success or error reaches onCancelSuccess or onCancelError
        // through the observer attached in show().
        viewModel.cancelVoluntaryBlocking()
    }

    /**
     * Only reports success; the blocking record is not reloaded by this class.
     */
    private fun onCancelSuccess() {
        showProgress(false)

        val title = fragment.getString(R.string.voluntary_block__cancel_done)
        val okTxt = fragment.getString(R.string.ok_upper_case)

        with(UiUtils) {
            showMaterialAlertDialog(root.context,
                title,
                positiveText = okTxt
            )
        }
    }

    private fun onCancelError() {
        showProgress(false)

        val title = fragment.getString(R.string.voluntary_block__error_try_again_later)
        val okTxt = fragment.getString(R.string.ok_upper_case)

        with(UiUtils) {
            showMaterialAlertDialog(root.context,
                title,
                positiveText = okTxt
            )
        }
    }

    /**
     * Spinner and cancel button are always set opposite, so no second cancel can be started while
     * one is pending.
     */
    private fun showProgress(show: Boolean) {
        root.findViewById<ProgressBar>(R.id.block_account_active_progress_bar).visibility =
            if (show) View.VISIBLE else View.GONE

        root.findViewById<Button>(R.id.block_account_active_cancel_block).isEnabled =
            !show
    }
}
