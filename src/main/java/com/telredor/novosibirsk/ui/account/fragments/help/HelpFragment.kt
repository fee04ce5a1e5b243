/*
 * Shows the chosen patient's street and ip from the PATIENT_ARG argument, and keeps the create
 * button enabled only while the description has non-blank text. Tapping the button opens
 * CreateRequestBottomSheetFragment with the patient and the trimmed description. The sheet hands
 * back a RequestParam, which is sent through UserRequestViewModel: success clears the description
 * and shows a toast, and failure is reported through MyCompletableObserver. The issues button
 * hands control to the host listener.
 */
package com.telredor.novosibirsk.ui.account.fragments.help

import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.telredor.novosibirsk.BundleExtractorDelegate
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.domain.param.RequestParam
import com.telredor.novosibirsk.ui.BaseFragment
import com.telredor.novosibirsk.ui.account.fragments.bid.CreateRequestBottomSheetFragment
import com.telredor.novosibirsk.ui.account.fragments.help.issue.MyCompletableObserver
import com.telredor.novosibirsk.ui.view.AfterInputTextWatcher
import com.telredor.novosibirsk.ui.view.setEnable
import com.telredor.novosibirsk.ui.viewmodel.UserRequestViewModel
import com.google.android.material.textfield.TextInputEditText
import io.reactivex.observers.DisposableCompletableObserver
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Help for the chosen patient (PATIENT_ARG): the customer describes the problem and asks for a
 * specialist's visit, or looks through the requests made before.
 */
class HelpFragment : BaseFragment(R.layout.fragment_help) {

    interface OnFragmentInteractionListener {
        fun onShowIssues()
    }

    private var listener: OnFragmentInteractionListener? = null

    fun setOnFragmentInteractionListener(listener: OnFragmentInteractionListener) {
        this.listener = listener
    }

    private val viewModel: UserRequestViewModel by viewModel()

    /**
     * Null when the arguments lack PATIENT_ARG; the labels then show empty text, and the sheet
     * receives null.
     */
    private val patient: AutotherapyPatientListAdapter.PatientInfo? by BundleExtractorDelegate {
        it.arguments?.getParcelable<AutotherapyPatientListAdapter.PatientInfo>(PATIENT_ARG)
    }

    override fun provideActionBarTitle(): String = getString(R.string.help__title)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.help_address_tv).text = patient?.addressub?.address?.street ?: ""
        view.findViewById<TextView>(R.id.help_ip_tv).text = patient?.subming?.ip ?: ""

        val description = view.findViewById<TextInputEditText>(R.id.help_description_et)
        val create = view.findViewById<Button>(R.id.help_create_request_btn)
        // A request needs the problem described
        create.setEnable(description.text?.isNotBlank() == true)
        // Checked again on every edit, so text made only of spaces keeps the button disabled.
        description.addTextChangedListener(object : AfterInputTextWatcher {
            override fun afterTextChanged(editable: Editable) {
                create.setEnable(editable.isNotBlank())
            }
        })
        create.setOnClickListener {
            // The text is trimmed before it goes into the request, and the callback fires when the
            // sheet produces the parameters.
            CreateRequestBottomSheetFragment.newInstance(patient, description.text.toString().trim()) { onCreateRequest(it) }
                .show(childFragmentManager, "CreateRequestBottomSheetFragment")
        }

        view.findViewById<Button>(R.id.help_issues_btn).setOnClickListener { listener?.onShowIssues() }
    }

    private fun onCreateRequest(param: RequestParam) {
        viewModel.userRequestAdd(param, object : DisposableCompletableObserver() {
            override fun onComplete() {
                // view and context may be null if the request finishes after the view or the
                // fragment is gone, so both are accessed with safe calls.
                view?.findViewById<TextInputEditText>(R.id.help_description_et)?.text = null
                context?.let { Toast.makeText(it, R.string.help__request_created, Toast.LENGTH_SHORT).show() }
            }

            override fun onError(e: Throwable) {
                // A new MyCompletableObserver is made here only to reuse its error reporting with
                // the current context.
                MyCompletableObserver(context).onError(e)
            }
        })
    }

    companion object {
        /**
         * Key under which the caller puts the PatientInfo in the arguments.
         */
        const val PATIENT_ARG = "PATIENT_ARG"
    }
}
