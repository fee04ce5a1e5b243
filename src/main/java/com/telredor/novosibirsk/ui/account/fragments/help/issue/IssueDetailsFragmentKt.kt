@file:JvmName("IssueDetailsFragmentKt")

package com.telredor.novosibirsk.ui.account.fragments.help.issue

import android.os.Bundle

const val EXTRA_ISSUE_ID = "EXTRA_ISSUE_ID"

/**
 * The id travels in the arguments Bundle, which Android restores when the fragment is recreated.
 * onCreate reads it back.
 */
fun buildIssueDetailsFragment(issueId: Long): IssueDetailsFragment {
    return IssueDetailsFragment().apply {
        arguments = Bundle().apply {
            putLong(EXTRA_ISSUE_ID, issueId)
        }
    }
}
