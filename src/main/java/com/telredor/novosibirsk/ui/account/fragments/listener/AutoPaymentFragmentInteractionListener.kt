/*
 * Handles the auto-payment screen's callbacks by opening UI for each request. It shows a
 * number-picker bottom sheet for the payment day and a card-selection bottom sheet. Adding a new
 * card opens a card-payment web view in the fragment container. Errors appear in a one-button
 * alert. It keeps no state of its own and relies on supportFragmentManager, owner, getString and
 * showFragmentInContainer, which are not declared in this class.
 */
package com.telredor.novosibirsk.ui.account.fragments.listener

import android.content.DialogInterface
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.ui.account.fragments.NumberPickerBottomSheetFragment
import com.telredor.novosibirsk.ui.account.fragments.SelectCardBottomSheetFragment
import com.telredor.novosibirsk.ui.account.fragments.account.PayWithCardWebViewFragment
import com.telredor.novosibirsk.ui.account.fragments.account.autopayment.AutoPaymentFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class AutoPaymentFragmentInteractionListener : BaseInteractionListener(), AutoPaymentFragment.OnFragmentInteractionListener {
    override fun onSelectAutoPaymentDay(minValue: Int, maxValue: Int, value: Int) {
        val bottomSheetFragment = NumberPickerBottomSheetFragment.newInstance(minValue, maxValue, value)
        bottomSheetFragment.show(supportFragmentManager, "tag")
    }

    override fun onSelectAutoPaymentCard() {
        val bottomSheetFragment = SelectCardBottomSheetFragment()
        bottomSheetFragment.show(supportFragmentManager, "tag")
    }

    override fun onAddNewCard(sum: Double, email: String, saveCard: Boolean) {
        showFragmentInContainer(PayWithCardWebViewFragment.newInstance(sum, email, saveCard, null))
    }

    override fun showErrorDialog(message: String) {
        // The OK button's handler is empty, so pressing it only dismisses the dialog.
        MaterialAlertDialogBuilder(owner)
            .setMessage(message)
            .setPositiveButton(getString(R.string.ok_upper_case)) { _: DialogInterface?, _: Int -> }
            .show()
    }
}
