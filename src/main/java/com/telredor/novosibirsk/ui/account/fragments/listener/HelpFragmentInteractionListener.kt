/*
 * Routes the help section's callbacks: the request list and a request's details are pushed into
 * the container, the rating screen is built from the values the details screen passes up, and
 * questions go to the activity's support chat.
 */
package com.telredor.novosibirsk.ui.account.fragments.listener

import com.telredor.novosibirsk.app.backend.dto.Request
import com.telredor.novosibirsk.ui.account.AccountActivity
import com.telredor.novosibirsk.ui.account.fragments.help.HelpFragment
import com.telredor.novosibirsk.ui.account.fragments.help.issue.IssueDetailsFragment
import com.telredor.novosibirsk.ui.account.fragments.help.issue.IssueListFragment
import com.telredor.novosibirsk.ui.account.fragments.help.issue.buildIssueDetailsFragment
import com.telredor.novosibirsk.ui.account.fragments.help.issue.buildIssueRateFragment

/**
 * From the help screen to the customer's requests, a request's details, its rating and the chat.
 */
class HelpFragmentInteractionListener(private val activity: AccountActivity) : BaseInteractionListener(activity),
    HelpFragment.OnFragmentInteractionListener,
    IssueListFragment.OnFragmentInteractionListener,
    IssueDetailsFragment.OnFragmentInteractionListener {

    override fun onShowIssues() = showFragmentInContainer(IssueListFragment())

    override fun onOpenIssue(item: Request?) {
        // A null request, or one without an id, does nothing; the details screen is built from the
        // id alone.
        item?.id?.let { showFragmentInContainer(buildIssueDetailsFragment(it)) }
    }

    /** The question goes to support's chat. */
    override fun onIssueAskAQuestion(issueId: String?) = activity.onChatWithSupport()

    /**
     * The rating screen receives the issue id together with the rating and comment passed in.
     */
    override fun onIssueRate(issueId: Long, rating: Int, comment: String) =
        showFragmentInContainer(buildIssueRateFragment(issueId, rating, comment))
}
