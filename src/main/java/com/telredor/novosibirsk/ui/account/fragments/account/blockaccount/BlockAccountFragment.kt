/*
 * Chooses between the set and active states from the loaded voluntary blocking, and routes the
 * calendar's result to the set state. Both states share one callback that records currentState and
 * hides the previous state, so only one is visible at a time. The states are built before the
 * observer is attached, and updateVoluntaryBlocking() starts the load only after that, so a result
 * always finds both states ready.
 */
package com.telredor.novosibirsk.ui.account.fragments.account.blockaccount

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.ui.BaseFragment
import com.telredor.novosibirsk.ui.viewmodel.BlockAccountViewModel
import com.telredor.novosibirsk.utils.UiUtils
import org.koin.android.ext.android.inject
import org.threeten.bp.LocalDate

/**
 * The voluntary blocking, reached from the balance's blocking sheet: the customer's blocking in
 * the active state, or, without one, the state that sets one.
 */
class BlockAccountFragment : BaseFragment(R.layout.fragment_block_account) {

    private val viewModel: BlockAccountViewModel by inject()

    /**
     * Null until the first successful load. It is compared with the chosen state so that a
     * repeated success with the same outcome does not run show() again and reset the set state's
     * chosen period.
     */
    private var currentState: BlockAccountBaseState? = null
    private lateinit var setState: BlockAccountSetState
    private lateinit var activeState: BlockAccountActiveState

    override fun provideActionBarTitle(): String = getString(R.string.account_2__title_voluntary_block)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hides the old state only when it differs from the new one, so reporting the current
        // state again leaves it visible.
        val onCurrentStateChanged = { state: BlockAccountBaseState ->
            currentState?.takeIf { it != state }?.hide()
            currentState = state
        }
        setState = BlockAccountSetState(view.findViewById(R.id.block_account_set), onCurrentStateChanged, this)
        activeState = BlockAccountActiveState(view.findViewById(R.id.block_account_active), onCurrentStateChanged, this)

        viewModel.voluntaryBlocking.observe(viewLifecycleOwner) { res ->
            view.findViewById<View>(R.id.block_account_progress_bar).visibility =
                if (res.status == Resource.Status.LOADING) View.VISIBLE else View.GONE
            when (res.status) {
                Resource.Status.SUCCESS -> {
                    // An empty or missing list means there is no blocking: list = [] gives
                    // setState, and a list with one entry gives activeState.
                    val state = if (res.data?.list.isNullOrEmpty()) setState else activeState
                    if (state != currentState) state.show()
                }
                Resource.Status.ERROR -> UiUtils.showMaterialAlertDialog(
                    requireContext(),
                    getString(R.string.voluntary_block__error_try_again_later),
                    positiveText = getString(R.string.ok_upper_case)
                )
                else -> {}
            }
        }
        viewModel.updateVoluntaryBlocking()
    }

    /** The period chosen in the calendar (UiUtils.showCalendar). */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val extras = data?.extras
        // A cancelled calendar, or a result without extras, changes nothing.
        if (resultCode == Activity.RESULT_OK && extras != null) {
            setState.onPeriodSelected(extras.getSerializable("START_DATE_KEY") as LocalDate,
                extras.getSerializable("END_DATE_KEY") as LocalDate)
        }
    }
}
