/*
 * Shows the current notification from NotificationViewModel and lets the customer ask to be
 * notified. The title and description follow the observed data and go blank when it holds none.
 * The button is disabled while the request runs: on success its label changes and it stays
 * disabled, on failure it is enabled again and an error toast shows. The request's subscription
 * lives in compositeDisposable, which is cleared with the view.
 */
package com.telredor.novosibirsk.ui.account.fragments.notification

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.ui.BaseFragment
import com.telredor.novosibirsk.ui.viewmodel.NotificationViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.inject

/**
 * The emergency notice in full, with the request to be told when it is over.
 */
class NotificationDetailsFragment : BaseFragment(R.layout.fragment_notification_details) {

    private val notificationViewModel: NotificationViewModel by inject()
    private val compositeDisposable = CompositeDisposable()

    override fun provideActionBarTitle(): String = getString(R.string.notification__title)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        notificationViewModel.notification.observe(viewLifecycleOwner) {
            view.findViewById<TextView>(R.id.tv_notification_title).text = it.data?.title
            view.findViewById<TextView>(R.id.tv_notification_description).text = it.data?.description
        }
        val notifyButton = view.findViewById<Button>(R.id.btn_notification_notify)
        notifyButton.setOnClickListener {
            // Disabled before sending, so a second tap cannot send the request again while it
            // runs.
            notifyButton.isEnabled = false
            notificationViewModel.notifyEmergency().subscribe({
                notifyButton.text = getString(R.string.notification__notify_done)
            }, {
                notifyButton.isEnabled = true
                Toast.makeText(requireContext(), R.string.account__error, Toast.LENGTH_SHORT).show()
            }).addTo(compositeDisposable)
        }
    }

    override fun onDestroyView() {
        // Clearing disposes a pending request, so its callbacks do not run against a view that is
        // gone.
        compositeDisposable.clear()
        super.onDestroyView()
    }
}
