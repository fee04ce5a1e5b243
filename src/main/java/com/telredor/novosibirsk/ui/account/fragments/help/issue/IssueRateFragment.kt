/*
 * Lets the user set a rating and a comment on one request, with both fields prefilled from the
 * fragment arguments. buildIssueRateFragment packs the id, rating and comment into the arguments,
 * onCreate unpacks them, and onViewCreated fills the rating bar and the comment field. Tapping
 * send submits through the view model on the io scheduler and handles the result on the main
 * thread. On success it updates the cached request's review in place, republishes it, confirms
 * with a dialog and pops back. On failure it shows an error dialog and keeps the screen open.
 */
package com.telredor.novosibirsk.ui.account.fragments.help.issue

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.ui.BaseFragment
import com.telredor.novosibirsk.ui.account.AccountViewModel
import com.telredor.novosibirsk.ui.view.setEnable
import com.telredor.novosibirsk.utils.UiUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.getKoin

/**
 * These keys are private to this file, so the only writer is buildIssueRateFragment and the only
 * reader is onCreate.
 */
private const val EXTRA_RATING = "EXTRA_RATING"
private const val EXTRA_COMMENT = "EXTRA_COMMENT"

fun buildIssueRateFragment(issueId: Long, rating: Int, comment: String): IssueRateFragment =
    IssueRateFragment()
        .apply {
            arguments = Bundle().apply {
                putLong(EXTRA_ISSUE_ID, issueId)
                putInt(EXTRA_RATING, rating)
                putString(EXTRA_COMMENT, comment)
            }
        }

class IssueRateFragment : BaseFragment(R.layout.fragment_issue_rate) {

    override fun provideActionBarTitle(): String = getString(R.string.issue_rate__rate_it)

    private val viewModel: AccountViewModel by lazy { getKoin().get<AccountViewModel>() }

    /**
     * The initial values -1 and 0 remain only when arguments is null. If a bundle lacks a key,
     * getLong and getInt return 0.
     */
    private var issueId: Long = -1

    private var ratingArg: Int = 0

    /**
     * The fragment must be created with arguments, for example through buildIssueRateFragment, or
     * this field is never assigned before onViewCreated reads it.
     */
    private lateinit var commentArg: String

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            issueId = it.getLong(EXTRA_ISSUE_ID)
            ratingArg = it.getInt(EXTRA_RATING)
            // The "" default is used when the key is missing or its value is null.
            commentArg = it.getString(EXTRA_COMMENT, "")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<AppCompatRatingBar>(R.id.issue_rate_rating_bar).rating =
            ratingArg.toFloat()
        view.findViewById<EditText>(R.id.issue_rate_comment_title).setText(commentArg)
    }

    override fun onResume() {
        super.onResume()

        requireView().findViewById<Button>(R.id.issue_rate_send_btn).setOnClickListener {
            val rating = requireView().findViewById<AppCompatRatingBar>(R.id.issue_rate_rating_bar)
                .rating.toInt()
            val comment =
                requireView().findViewById<EditText>(R.id.issue_rate_comment_title).text.toString()

            viewModel.sendIssueComment(issueId, rating, comment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showProgress(true) }
                .subscribe(
                    {
                        // The review is changed in place only if a cached request and its review
                        // both exist. Its fields take the values that were just sent.
                        viewModel.userRequest.value?.data?.let {
                            it.review?.apply {
                                this.rating = rating
                                this.comment = comment
                            }
                        }
                        // The same data is reposted wrapped as a success, so observers of
                        // userRequest redraw with the new review.
                        viewModel.userRequest.postValue(
                            Resource.success(viewModel.userRequest.value?.data)
                        )
                        UiUtils.showMaterialAlertDialog(
                            requireContext(),
                            getString(R.string.done),
                            getString(R.string.issue_rate__rate_ready_message),
                            getString(R.string.ok_upper_case)
                        )

                        showProgress(false)
                        requireActivity().supportFragmentManager.popBackStack()
                    },
                    {
                        // The typed rating and comment are kept, so the user can send again.
                        showProgress(false)

                        UiUtils.showMaterialAlertDialog(
                            requireContext(),
                            getString(R.string.error),
                            "Что-то пошло не так, попробуйте повторить позже",
                            getString(R.string.ok_upper_case)
                        )
                    }
                ).addTo(compositeDisposable)
        }
    }

    // The send request's callbacks use the view, so they end with it
    override fun onDestroyView() {
        super.onDestroyView()
        // clear is used rather than dispose so the container still accepts subscriptions when the
        // view is created again. A disposed container would dispose new subscriptions immediately.
        compositeDisposable.clear()
    }

    /**
     * Shows the progress bar and disables the send button while a request is running, which blocks
     * duplicate sends. INVISIBLE keeps the bar's layout space when it is hidden.
     */
    private fun showProgress(showProgress: Boolean) {
        requireView().apply {
            findViewById<View>(R.id.issue_rate_progress_bar).visibility =
                if (showProgress) View.VISIBLE else View.INVISIBLE
            findViewById<TextView>(R.id.issue_rate_send_btn).run {
                setEnable(!showProgress)
            }
        }
    }
}
