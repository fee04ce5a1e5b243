/*
 * Shows the details of one support request, chosen by an id that buildIssueDetailsFragment stores
 * in the arguments and onCreate reads back. Each onResume gets a LiveData for that id from the
 * shared AccountViewModel and observes it. Every successful value fills the text fields and uses
 * the status id to decide whether the result section, the target date and the four action buttons
 * are shown. Asking a question and rating go to the listener set by the host. Cancelling calls the
 * view model directly and then asks it to update the same request. The rating and comment handed
 * to the listener are read from the latest LiveData value.
 */
package com.telredor.novosibirsk.ui.account.fragments.help.issue

import android.os.Bundle
import android.view.View
import androidx.lifecycle.LiveData
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.analytics.Analytics
import com.telredor.novosibirsk.app.analytics.Screen
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.app.backend.dto.Request
import com.telredor.novosibirsk.ui.BaseFragment
import com.telredor.novosibirsk.ui.account.AccountViewModel
import com.telredor.novosibirsk.utils.RequestStatus
import com.telredor.novosibirsk.utils.issueTypeToString
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_issue_details.*
import org.koin.android.ext.android.getKoin

const val EXTRA_ISSUE_ID = "EXTRA_ISSUE_ID"

/**
 * Stores the id in the arguments Bundle, so onCreate can read it back after the fragment is
 * created again.
 */
fun buildIssueDetailsFragment(issueId: Long): IssueDetailsFragment {
    return IssueDetailsFragment().apply {
        arguments = Bundle().apply {
            putLong(EXTRA_ISSUE_ID, issueId)
        }
    }
}

/**
 * Обращение.
 */
@Analytics(Screen.kUserRequestDetails)
class IssueDetailsFragment : BaseFragment(R.layout.fragment_issue_details) {

    /**
     * Resolved from Koin's root scope on first use, not at construction.
     */
    private val viewModel by lazy { getKoin().rootScope.get<AccountViewModel>() }
    private var listener: OnFragmentInteractionListener? = null
    /**
     * -1 marks that no id was supplied; the ask-a-question button sends null in that case.
     */
    private var issueId = -1L

    /**
     * Reads the current LiveData value, so it reflects the last load. For example, a LOADING value
     * gives 0, and a SUCCESS value whose review has rating 4 gives 4. No value, no review or no
     * rating also gives 0.
     */
    private fun getIssueRating(): Int = issueDetails.value?.let {
        if (it.status == Resource.Status.SUCCESS) {
            it.data?.review?.rating ?: 0
        } else {
            0
        }
    } ?: 0

    /**
     * Same rule as getIssueRating, but gives "" instead of 0 when there is no successful value or
     * no review comment.
     */
    private fun getIssueComment(): String = issueDetails.value?.let {
        if (it.status == Resource.Status.SUCCESS) {
            it.data?.review?.comment ?: ""
        } else {
            ""
        }
    } ?: ""

    private lateinit var issueDetails: LiveData<Resource<Request>>
    /**
     * Last successfully loaded request; until it is set, the action bar title stays empty.
     */
    private var request: Request? = null

    fun setOnFragmentInteractionListener(listener: OnFragmentInteractionListener) {
        this.listener = listener
    }

    override fun provideActionBarTitle(): String {
        // Empty before the first load; afterwards it shows the issue key, or the new-issue string
        // when the key is null, the same as issue_id.
        return if (request == null) "" else request?.issueKey?: getString(R.string.issue_details__new_issue)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // A missing arguments Bundle or a missing key leaves the id at -1.
            issueId = it.getLong(EXTRA_ISSUE_ID, -1L)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hidden until loaded data decides whether they show.
        issue_result_layout.visibility = View.GONE
        issue_result_divider.visibility = View.GONE
        layout_rating.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()

        issueDetails = viewModel.getUserRequest(issueId)
        // The observer of the last resume goes first, so they don't pile up
        issueDetails.removeObservers(this)
        issueDetails.observe(this) {
            if (it.status == Resource.Status.SUCCESS) {
                it.data?.let { issue ->
                    request = issue
                    issue_id.text = if (issue.issueKey == null) getString(R.string.issue_details__new_issue) else request?.issueKey
                    val status = issue.status
                    issue_status.text = status?.title?: ""
                    issue_theme.text = issueTypeToString(issue.type)
                    issue_body.text = issue.description
                    if (status != null) {
                        // The result section shows only for RESOLVED, and the result text inside
                        // it shows only when resultComment is non-null.
                        if (status.id == RequestStatus.RESOLVED.value) {
                            issue_result.visibility = if (issue.resultComment != null) View.VISIBLE else View.GONE
                            issue_result.text = issue.resultComment
                            issue_result_layout.visibility = View.VISIBLE
                            issue_result_divider.visibility = View.VISIBLE
                        } else {
                            issue_result_layout.visibility = View.GONE
                            issue_result_divider.visibility = View.GONE
                        }
                        // INVISIBLE rather than GONE, so a cancelled request keeps the date's
                        // space in the layout.
                        if (status.id != RequestStatus.CANCELED.value) {
                            issue_target_date.text = issue.resolvingDateText
                            issue_target_date.visibility = View.VISIBLE
                        } else {
                            issue_target_date.visibility = View.INVISIBLE
                        }

                        // Follow-up questions are allowed while the request is being processed, in
                        // work or resolved.
                        button_ask_a_question.visibility =
                            if (setOf(
                                    RequestStatus.IN_PROCESSING.value,
                                    RequestStatus.IN_WORK.value,
                                    RequestStatus.RESOLVED.value
                                ).contains(status.id)
                            ) View.VISIBLE else View.GONE

                        // Cancelling is offered only before resolution, while the request is in
                        // processing or in work.
                        button_cancel.visibility = if (setOf(
                                RequestStatus.IN_PROCESSING.value,
                                RequestStatus.IN_WORK.value
                            ).contains(status.id)
                        ) View.VISIBLE else View.GONE

                        // For a RESOLVED request, exactly one of button_rate and button_edit_rate
                        // shows: rate when there is no review yet, edit when there is one.
                        button_rate.visibility =
                            if (setOf(RequestStatus.RESOLVED.value).contains(status.id) &&
                                issue.review == null
                            ) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }

                        button_edit_rate.visibility =
                            if (setOf(RequestStatus.RESOLVED.value).contains(status.id) &&
                                issue.review != null
                            ) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                    }
                    // Depends only on whether the review has a rating, not on the status, so it is
                    // set even when status is null.
                    layout_rating.visibility = if (issue.review?.rating != null) View.VISIBLE else View.GONE
                    issue.review?.let { review ->
                        rating.rating = review.rating?.toFloat() ?: 0f
                        text_comment.text = review.comment
                    }
                    // Called after request is assigned, so the title uses the new issue key.
                    setActionBarTitle()
                }
            }
        }

        button_ask_a_question.setOnClickListener {
            // Listeners are set again on every resume; each call replaces the previous one on the
            // same button.
            listener?.onIssueAskAQuestion(if (issueId != -1L) issueId.toString() else null)
        }

        button_cancel.setOnClickListener {
            // After the server-side cancel completes, the view model is asked to update this
            // request. The result is observed on the main thread, because the observer may touch
            // the UI.
            viewModel.issueCancel(issueId)
                .doOnComplete { viewModel.updateUserRequest(issueId) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MyCompletableObserver(context))
        }

        button_rate.setOnClickListener {
            // Both buttons send the current rating and comment; a first rating gets 0 and "".
            listener?.onIssueRate(issueId, getIssueRating(), getIssueComment())
        }

        button_edit_rate.setOnClickListener {
            listener?.onIssueRate(issueId, getIssueRating(), getIssueComment())
        }
    }

    /**
     * Callback-методы, вызываемые из данного фрагмента при действиях пользователя.
     */
    interface OnFragmentInteractionListener {
        /**
         * Запрос на новое обращение.
         */
        fun onIssueAskAQuestion(issueId: String?)

        /**
         * Оценить работу специалиста по заданному обращению.
         *
         * @param rating оценка
         */
        fun onIssueRate(issueId: Long, rating: Int, comment: String)
    }
}
