/*
 * The form edits a single AutoPaymentModel held in AutoPaymentViewModel.tempAutoPayment. onCreate
 * loads it once; every change to it redraws the whole form through show; and keepForm copies the
 * typed fields back before any sheet or screen opens. Save and delete send the change through Rx
 * calls, and onChanged then redraws the cards and reloads the model from the server. The cards
 * come from AccountViewModel's card list LiveData. Every Rx subscription goes into
 * compositeDisposable, which is disposed only in onDestroy, so requests outlive the view but not
 * the fragment.
 */
package com.telredor.novosibirsk.ui.account.fragments.account.autopayment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.fasterxml.jackson.databind.ObjectMapper
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.dto.ErrorResponse
import com.telredor.novosibirsk.domain.model.AutoPaymentModel
import com.telredor.novosibirsk.ui.BaseFragment
import com.telredor.novosibirsk.ui.account.AccountViewModel
import com.telredor.novosibirsk.ui.account.CardInfo
import com.telredor.novosibirsk.ui.viewmodel.AutoPaymentViewModel
import com.telredor.novosibirsk.utils.AutoPaymentSetupAction
import com.telredor.novosibirsk.utils.AutopaymentType
import com.telredor.novosibirsk.utils.Format
import com.telredor.novosibirsk.utils.Validators
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.inject
import retrofit2.Response

/**
 * The autopayment, set up, changed or deleted on the server: paid on a day of the month or when
 * the balance falls below a threshold, from a saved card, with the receipt sent to an e-mail.
 * Below it the saved cards, each marked when an autopayment uses it. The day and the card are
 * picked in bottom sheets that write into the view model's tempAutoPayment, so the form keeps
 * what is typed there before one opens.
 */
class AutoPaymentFragment : BaseFragment(R.layout.fragment_auto_payment) {

    private val viewModel: AutoPaymentViewModel by inject()
    private val accountViewModel: AccountViewModel by inject()
    /**
     * Collects the save, delete and load subscriptions so that they can be disposed together when
     * the fragment is destroyed.
     */
    private val compositeDisposable = CompositeDisposable()
    private lateinit var listener: OnFragmentInteractionListener

    fun setOnInteractionListener(listener: OnFragmentInteractionListener) {
        this.listener = listener
    }

    override fun provideActionBarTitle(): String = getString(R.string.autopayment__title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded in onCreate rather than in onViewCreated, so a view recreated from the back stack
        // keeps the edited tempAutoPayment instead of overwriting it with the server's copy.
        loadAutoPayment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered before show() checks a button, so that programmatic check also switches
        // between the day field and the threshold field.
        view.findViewById<RadioGroup>(R.id.rg_autopayment_type).setOnCheckedChangeListener { _, checkedId ->
            val threshold = checkedId == R.id.rb_autopayment_threshold
            view.findViewById<View>(R.id.tv_autopayment_day).visibility = if (threshold) View.GONE else View.VISIBLE
            view.findViewById<View>(R.id.til_autopayment_threshold).visibility = if (threshold) View.VISIBLE else View.GONE
        }
        view.findViewById<View>(R.id.tv_autopayment_day).setOnClickListener {
            // The sheet covers days 1 to LAST_DAY and opens at the kept day. If nothing has loaded
            // yet, keepForm returns null and no sheet opens.
            keepForm()?.let { listener.onSelectAutoPaymentDay(1, LAST_DAY, it.dayOfMonth) }
        }
        view.findViewById<View>(R.id.tv_autopayment_card).setOnClickListener {
            // The card sheet opens even when keepForm returns null, because there is nothing to
            // keep.
            keepForm()
            listener.onSelectAutoPaymentCard()
        }
        view.findViewById<View>(R.id.btn_autopayment_save).setOnClickListener { save() }
        view.findViewById<View>(R.id.btn_autopayment_delete).setOnClickListener { delete() }
        // The new card pays the autopayment's amount and is saved
        view.findViewById<View>(R.id.btn_autopayment_new_card).setOnClickListener {
            // Passes the form's amount and e-mail, with true asking for the new card to be saved.
            keepForm()?.let { listener.onAddNewCard(it.amount, it.email, true) }
        }

        // show rewrites every field from the model, so typed text survives only if keepForm stored
        // it before the model changed.
        viewModel.tempAutoPayment.observe(viewLifecycleOwner) { show(it) }
        accountViewModel.getCardList().observe(viewLifecycleOwner) { showCards(it.data.orEmpty()) }
        accountViewModel.updateCardList()
        viewModel.updateCards()
    }

    override fun onDestroy() {
        // Disposed here rather than in onDestroyView, so pending calls live as long as the
        // fragment does.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    /** The customer's autopayment to change, or a new one to set up. */
    private fun loadAutoPayment() {
        // Success puts either the server's autopayment or a blank one into tempAutoPayment.
        // Failure only shows the error dialog, so the form stays hidden behind the progress bar.
        viewModel.getAutoPayments()
            .subscribe({ autoPayments ->
                val email = accountViewModel.account.value?.data?.emails?.firstOrNull { it.isMain }?.email.orEmpty()
                // Only the first autopayment from the server is edited. A fallback with an empty
                // id is treated as new by show: the button reads "create" and delete is hidden.
                viewModel.setTempAutoPayment(autoPayments.firstOrNull()
                    ?: AutoPaymentModel("", "", "", "", 0.0, AutopaymentType.DAY_OF_MONTH.value, 1, "", 0.0, email))
            }, { listener.showErrorDialog(getString(R.string.account__error)) })
            .addTo(compositeDisposable)
    }

    private fun show(autoPayment: AutoPaymentModel) {
        val view = requireView()
        // The type is compared by its stored value, so any type other than THRESHOLD displays as
        // day-of-month.
        val threshold = autoPayment.type == AutopaymentType.THRESHOLD.value
        view.findViewById<RadioGroup>(R.id.rg_autopayment_type).check(if (threshold) R.id.rb_autopayment_threshold else R.id.rb_autopayment_day)
        view.findViewById<TextView>(R.id.tv_autopayment_day).text = getString(R.string.autopayment__day, autoPayment.dayOfMonth)
        // An empty maskedPan means no card has been chosen, and a prompt is shown instead.
        view.findViewById<TextView>(R.id.tv_autopayment_card).text = autoPayment.maskedPan.ifEmpty { getString(R.string.autopayment__choose_card) }
        // Zero or negative amounts leave the field blank rather than showing 0, which is how a new
        // autopayment appears.
        view.findViewById<EditText>(R.id.et_autopayment_threshold).setText(sum(autoPayment.threshold))
        view.findViewById<EditText>(R.id.et_autopayment_amount).setText(sum(autoPayment.amount))
        view.findViewById<EditText>(R.id.et_autopayment_email).setText(autoPayment.email)
        view.findViewById<Button>(R.id.btn_autopayment_save)
            .setText(if (autoPayment.id.isEmpty()) R.string.autopayment__create else R.string.autopayment__change)
        view.findViewById<View>(R.id.btn_autopayment_delete).visibility = if (autoPayment.id.isEmpty()) View.GONE else View.VISIBLE
        // The first model to arrive swaps the progress bar for the form.
        view.findViewById<View>(R.id.pb_autopayment).visibility = View.GONE
        view.findViewById<View>(R.id.ll_autopayment_form).visibility = View.VISIBLE
    }

    /** The saved cards, each marked when an autopayment uses it, with a button to delete it. */
    private fun showCards(cards: List<CardInfo>) {
        // Called before the rows are built, ahead of the rows reading each card's hasAutoPayment.
        accountViewModel.updateAutoPaymentStatus(cards)
        val list = requireView().findViewById<LinearLayout>(R.id.ll_autopayment_cards)
        // Cleared first so that each call rebuilds the rows instead of appending duplicates.
        list.removeAllViews()
        cards.forEach { card ->
            val row = layoutInflater.inflate(R.layout.item_autopayment_card, list, false)
            row.findViewById<TextView>(R.id.tv_autopayment_card_number).text = getString(R.string.autopayment__card, card.brand, card.maskedPan)
            row.findViewById<View>(R.id.tv_autopayment_card_active).visibility = if (card.hasAutoPayment) View.VISIBLE else View.GONE
            row.findViewById<View>(R.id.btn_autopayment_card_delete).setOnClickListener { deleteCard(card) }
            list.addView(row)
        }
    }

    /** The form as it is filled in, kept as the autopayment being set up. */
    private fun keepForm(): AutoPaymentModel? = viewModel.tempAutoPayment.value?.copy(
        type = (if (requireView().findViewById<RadioGroup>(R.id.rg_autopayment_type).checkedRadioButtonId == R.id.rb_autopayment_threshold)
            AutopaymentType.THRESHOLD else AutopaymentType.DAY_OF_MONTH).value,
        threshold = number(R.id.et_autopayment_threshold),
        amount = number(R.id.et_autopayment_amount),
        email = requireView().findViewById<EditText>(R.id.et_autopayment_email).text.toString()
    )?.also { viewModel.setTempAutoPayment(it) }

    private fun save() {
        // Stores the typed form as well, so it is kept even when validation stops the save.
        val autoPayment = keepForm() ?: return
        val emailLayout = requireView().findViewById<TextInputLayout>(R.id.til_autopayment_email)
        // A valid address clears any earlier error; an invalid one shows the message and stops the
        // save.
        emailLayout.error = if (Validators.isEmailValid(autoPayment.email)) null else getString(R.string.autopayment__it_is_not_email)
        if (emailLayout.error != null) return
        // Only the chosen way's field goes to the server (the mapper leaves a 0 out)
        val threshold = autoPayment.type == AutopaymentType.THRESHOLD.value
        // The copy that is sent zeroes the field of the way not chosen. A threshold payment with
        // day 15 and threshold 500 goes as day 0, threshold 500; a day payment goes with threshold
        // 0.0. tempAutoPayment itself keeps both values.
        viewModel.saveAutoPayment(autoPayment.copy(
            dayOfMonth = if (threshold) 0 else autoPayment.dayOfMonth,
            threshold = if (threshold) autoPayment.threshold else 0.0
        ))
            .subscribe({ response ->
                if (response.isSuccessful) onChanged(autoPayment.cardId, AutoPaymentSetupAction.CREATE, R.string.autopayment__saved)
                else listener.showErrorDialog(errorMessage(response))
            }, { listener.showErrorDialog(getString(R.string.account__error)) })
            .addTo(compositeDisposable)
    }

    private fun delete() {
        // The id comes from the loaded model; the delete button is shown only when that id is
        // non-empty.
        val autoPayment = viewModel.tempAutoPayment.value ?: return
        viewModel.deleteAutoPayment(autoPayment.id)
            .subscribe({ onChanged(autoPayment.cardId, AutoPaymentSetupAction.DELETE, R.string.autopayment__deleted) },
                { listener.showErrorDialog(getString(R.string.account__error)) })
            .addTo(compositeDisposable)
    }

    /** The server took the change: the cards show it at once, then as the server lists them. */
    private fun onChanged(cardId: String, action: AutoPaymentSetupAction, @StringRes message: Int) {
        // Records which card gained or lost an autopayment, then redraws the cached cards right
        // away, before the reloaded list arrives.
        accountViewModel.setChangedAutoPaymentData(cardId to action)
        accountViewModel.getCardList().value?.data?.let { showCards(it) }
        accountViewModel.updateCardList()
        // Replaces tempAutoPayment with the server's state after the change.
        loadAutoPayment()
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /** The server deletes the card's autopayment with it. */
    private fun deleteCard(card: CardInfo) {
        // Results are moved to the main thread because the callbacks refresh LiveData-backed lists
        // and may reload the form.
        accountViewModel.deleteCard(card.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                accountViewModel.updateCardList()
                viewModel.updateCards()
                // The form is reloaded only when the deleted card carried the autopayment, since
                // only then does the server's autopayment change.
                if (card.hasAutoPayment) loadAutoPayment()
            }, { listener.showErrorDialog(getString(R.string.account__error)) })
            .addTo(compositeDisposable)
    }

    /** The server's message of its refusal ({"code", "message"}), or a general one. */
    private fun errorMessage(response: Response<*>): String =
        runCatching { ObjectMapper().readValue(response.errorBody()?.string(), ErrorResponse::class.java).message }.getOrNull()
            ?: getString(R.string.account__error)

    /**
     * A comma is accepted as the decimal mark, so "150,50" becomes 150.5. An empty or unparsable
     * field counts as 0.0.
     */
    private fun number(@IdRes id: Int): Double =
        requireView().findViewById<EditText>(id).text.toString().replace(',', '.').toDoubleOrNull() ?: 0.0

    private fun sum(value: Double): String = if (value > 0) Format.currency(value, true) else ""

    /**
     * Implemented by the hosting activity, which opens the day and card sheets and the new-card
     * payment, and shows error dialogs.
     */
    interface OnFragmentInteractionListener {
        fun onSelectAutoPaymentDay(minValue: Int, maxValue: Int, value: Int)
        fun onSelectAutoPaymentCard()
        fun onAddNewCard(sum: Double, email: String, saveCard: Boolean)
        fun showErrorDialog(message: String)
    }

    companion object {
        /** The last day of the month an autopayment can be paid on (every month has it). */
        private const val LAST_DAY = 28
    }
}
