/*
 * Shows a bottom sheet that collects a desired time, a phone number and a free-text comment, then
 * hands a RequestParam to the caller's callback and closes. newInstance packs the patient, the
 * description and the callback into the arguments bundle, and the delegated properties at the
 * bottom read them back. onViewCreated must create phoneDiv before it calls onValidAction, because
 * that method's default argument reads phoneDiv. Each change to the phone number or the chosen
 * time reruns onValidAction. That method enables the create button only when the phone is valid,
 * the number is non-null and the time field has text.
 */
package com.telredor.novosibirsk.ui.account.fragments.bid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import com.telredor.novosibirsk.BundleExtractorDelegate
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.domain.param.RequestParam
import com.telredor.novosibirsk.ui.account.fragments.help.AutotherapyPatientListAdapter
import com.telredor.novosibirsk.ui.controller.PhoneEditDiv
import com.telredor.novosibirsk.ui.view.setEnable
import com.telredor.novosibirsk.utils.Format
import com.telredor.novosibirsk.utils.TimeUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import org.threeten.bp.LocalDateTime
import java.util.Date

class CreateRequestBottomSheetFragment : BottomSheetDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bottom_sheet_therapy_create_request, container)
    }

    override fun getTheme(): Int = R.style.TransparentBottomSheetDialogTheme

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tapping the time field opens the semaphore picker, and the value picked there comes back
        // through onSelectSemaphoreItem.
        requireView().findViewById<TextInputEditText>(R.id.request_bottom_sheet_time_et).setOnClickListener { onSelectSemaphore() }

        // Falls back to 0 when the patient has no subscription
        val subscriptionId: Long = patient?.addressub?.subscriptions?.firstOrNull()?.subscriptionId ?: 0L

        // The callback's Boolean goes straight into onValidAction and replaces its default of
        // phoneDiv.isValid().
        phoneDiv = PhoneEditDiv(requireActivity(), view) {
            onValidAction(it)
        }

        with(requireView().findViewById<Button>(R.id.request_bottom_sheet_create_btn)) {
            setOnClickListener {
                val phoneNumber = phoneDiv.phoneNumber!!
                val comment = requireView().findViewById<TextInputEditText>(R.id.request_bottom_sheet_description_et).text.toString()
                // Argument order (phone, desc, comment) must match the placeholders in the string
                // resource.
                val message = getString(R.string.userrequest__create_string, phoneNumber, desc, comment)
                // desiredTime holds the last time picked, and subscriptionId is 0 when the patient
                // has no subscription.
                onCreateRequest(RequestParam(subscriptionId, desiredTime, message))
                dismiss()
            }
        }

        // Sets the starting button state, and the button stays disabled until the time field has
        // text.
        onValidAction()

        requireView().findViewById<TextInputEditText>(R.id.request_bottom_sheet_description_et).requestFocus()
    }

    private fun onSelectSemaphore() {
        SemaphoreDetailsFragment.newInstance {
            onSelectSemaphoreItem(it)
        }.show(childFragmentManager, "SemaphoreDetailsFragment")
    }

    /**
     * Shows the picked time as text and keeps it as a Date for the request. It then rechecks the
     * button and moves focus to the phone field.
     */
    private fun onSelectSemaphoreItem(dateTime: LocalDateTime) {
        requireView().findViewById<TextInputEditText>(R.id.request_bottom_sheet_time_et).setText(Format.dateTimeToStr(dateTime))
        desiredTime = TimeUtils.toDate(dateTime)
        onValidAction()
        phoneDiv.phoneNumberFocus()
    }

    private lateinit var phoneDiv: PhoneEditDiv
    /**
     * This is the time sent in RequestParam. It starts as the instant the fragment was created and
     * is replaced on each pick.
     */
    private var desiredTime: Date = Date()

    /**
     * Callers pass the latest phone validity. With no argument the method asks phoneDiv, which
     * must already be initialised.
     */
    private fun onValidAction(value: Boolean = phoneDiv.isValid()) {
        requireView().findViewById<TextView>(R.id.request_bottom_sheet_create_btn).setEnable(
            value && (requireView().findViewById<TextInputEditText>(R.id.request_bottom_sheet_time_et).text?.isNotEmpty() == true) &&
                    phoneDiv.phoneNumber != null
        )
    }

    companion object {
        private const val PATIENT = "patient"
        private const val LISTENER = "listener"
        private const val DESC = "desc"

        @JvmStatic
        fun newInstance(
            patient: AutotherapyPatientListAdapter.PatientInfo?,
            desc: String,
            onCreateRequest: (RequestParam) -> Unit,
        ): CreateRequestBottomSheetFragment =
            CreateRequestBottomSheetFragment().apply {
                arguments = bundleOf(
                    PATIENT to patient,
                    LISTENER to onCreateRequest,
                    DESC to desc,
                )
            }
    }

    private val patient: AutotherapyPatientListAdapter.PatientInfo? by BundleExtractorDelegate {
        val value = it.arguments?.get(PATIENT)
        // A null or missing patient is allowed, and any other value that is not a PatientInfo
        // throws ClassCastException.
        if (value != null && value !is AutotherapyPatientListAdapter.PatientInfo) {
            throw ClassCastException("Property $PATIENT has different class type")
        }
        value as AutotherapyPatientListAdapter.PatientInfo?
    }

    private val desc: String by BundleExtractorDelegate {
        // A missing description becomes an empty string, so only a stored value that is not a
        // String throws.
        val value = it.arguments?.get(DESC) ?: ""
        if (value !is String) {
            throw ClassCastException("Property $DESC has different class type")
        }
        value
    }

    private val onCreateRequest: (RequestParam) -> Unit by BundleExtractorDelegate {
        val value = it.arguments?.get(LISTENER)
        // The Function1 check only confirms a one-argument function. The RequestParam parameter
        // type is erased at runtime, so the cast below is unchecked.
        if (value != null && value !is Function1<*, *>) {
            throw ClassCastException("Property $LISTENER has different class type")
        }
        value as (RequestParam) -> Unit
    }
}
