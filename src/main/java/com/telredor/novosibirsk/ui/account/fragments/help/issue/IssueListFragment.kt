/*
 * Shows the user's requests as a vertical list taken from the shared AccountViewModel, and passes
 * a tapped request to a listener supplied by the host. onViewCreated sets up the layout manager
 * and the adapter. onResume starts observing userRequests and then asks the view model to refresh.
 * Each successful result replaces the adapter's issues and shows the empty-state frame when there
 * are no items. The host must call setOnFragmentInteractionListener before any row can be tapped.
 */
package com.telredor.novosibirsk.ui.account.fragments.help.issue

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.analytics.Analytics
import com.telredor.novosibirsk.app.analytics.Screen
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.app.backend.dto.Request
import com.telredor.novosibirsk.ui.BaseFragment
import com.telredor.novosibirsk.ui.account.AccountViewModel
import org.koin.android.ext.android.getKoin

@Analytics(Screen.kUserRequestsList)
class IssueListFragment : BaseFragment(R.layout.fragment_issue_list) {

    interface OnFragmentInteractionListener {
        fun onOpenIssue(item: Request?)
    }

    /**
     * This is a lateinit field, so it is assigned only through setOnFragmentInteractionListener
     * and is read on each row click.
     */
    private lateinit var listener: OnFragmentInteractionListener

    fun setOnFragmentInteractionListener(listener: OnFragmentInteractionListener) {
        this.listener = listener
    }

    override fun provideActionBarTitle(): String = getString(R.string.issue_list__history)

    private val viewModel: AccountViewModel by lazy { getKoin().get<AccountViewModel>() }

    private var layoutManager: RecyclerView.LayoutManager? = null

    private var recyclerViewAdapter: IssueListAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false).also {
            requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = it
        }

        recyclerViewAdapter = IssueListAdapter(
            requireContext(),
            View.OnClickListener {
                // The clicked row view's layout position is used as an index into the adapter's
                // current issues, so rows and issues must stay one-to-one and in the same order.
                val position = requireView().findViewById<RecyclerView>(R.id.recycler_view)
                    .getChildLayoutPosition(it)
                // A row can exist only after a successful result has set issues, so both non-null
                // assertions rely on that ordering.
                val item = recyclerViewAdapter!!.issues!![position]
                listener.onOpenIssue(item)
            }
        )
            .also {
                requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = it
            }
    }

    override fun onResume() {
        super.onResume()

        viewModel.userRequests.observe(viewLifecycleOwner) {
            // Results that are not SUCCESS leave both the list and the empty-state frame
            // unchanged. For example, three items hide the frame, while an empty or null list
            // shows it.
            if (it.status == Resource.Status.SUCCESS) {
                recyclerViewAdapter!!.issues = it.data

                requireView().findViewById<ConstraintLayout>(R.id.frame_no_items).visibility =
                    if (it.data != null && it.data.isNotEmpty()) View.GONE else View.VISIBLE
            }
        }

        // The refresh is requested after the observer is attached, so its result reaches the
        // observer above.
        viewModel.updateUserRequests()
    }
}
