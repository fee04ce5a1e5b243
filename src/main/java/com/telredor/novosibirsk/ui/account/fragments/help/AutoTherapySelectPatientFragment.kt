/*
 * Loads the customer's addresses with their subscriptions and turns each address that has at least
 * one subscription into a PatientInfo. If there is exactly one, it is passed on at once; otherwise
 * the patients are listed for the user to choose. The flag given to the listener tells whether the
 * choice was automatic (true) or made with the button (false). The list adapter keeps the
 * selection, and the button forwards it only when one exists.
 */
package com.telredor.novosibirsk.ui.account.fragments.help

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.ui.BaseFragment
import com.telredor.novosibirsk.ui.account.AccountViewModel
import com.telredor.novosibirsk.ui.account.AutotherapyAddressListAdapter
import org.koin.android.ext.android.getKoin

/**
 * The choice of the address that the help is asked for: one patient per address, with its first
 * subscription. A single address is chosen at once.
 */
class AutoTherapySelectPatientFragment : BaseFragment(R.layout.fragment_autotherapy_select_patient) {

    interface OnFragmentInteractionListener {
        fun onAutotherapySelectPatient(singlePatient: Boolean, patient: AutotherapyPatientListAdapter.PatientInfo)
    }

    private var listener: OnFragmentInteractionListener? = null

    fun setOnFragmentInteractionListener(listener: OnFragmentInteractionListener) {
        this.listener = listener
    }

    /**
     * Resolved lazily from Koin's root scope, not from the fragment's own scope.
     */
    private val viewModel by lazy { getKoin().rootScope.get<AccountViewModel>() }

    override fun provideActionBarTitle(): String = getString(R.string.help__title)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = AutotherapyAddressListAdapter(requireContext())
        view.findViewById<RecyclerView>(R.id.autotherapy_patient_list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        view.findViewById<Button>(R.id.autotherapy_select_patient_btn).setOnClickListener {
            adapter.selectedPatient?.let { listener?.onAutotherapySelectPatient(false, it) }
        }

        viewModel.getAddressubs().observe(viewLifecycleOwner) {
            if (it.status == Resource.Status.SUCCESS) {
                // Addresses with a null or empty subscription list are dropped, so three addresses
                // of which one has no subscriptions give two patients.
                val patients = it.data.orEmpty().mapNotNull { addressub ->
                    addressub.subscriptions?.firstOrNull()?.let { AutotherapyPatientListAdapter.PatientInfo(addressub, it) }
                }
                // With no patients, the list stays as it was.
                if (patients.size == 1) {
                    listener?.onAutotherapySelectPatient(true, patients[0])
                } else if (patients.isNotEmpty()) {
                    // Keeps the current selection across reloads, or else preselects the first
                    // patient.
                    adapter.setNewPatientList(patients, adapter.selectedPatient ?: patients[0])
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
