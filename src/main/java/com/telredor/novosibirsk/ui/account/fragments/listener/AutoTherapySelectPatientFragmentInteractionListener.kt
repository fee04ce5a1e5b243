/*
 * Handles a patient choice on the autotherapy patient screen. It opens HelpFragment with the
 * chosen patient stored as a parcelable under "PATIENT_ARG", replacing the contents of
 * R.id.fragment_container. It works on whatever activity getCurrentActivity returns and does
 * nothing when that is null.
 */
package com.telredor.novosibirsk.ui.account.fragments.listener

import android.os.Bundle
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.ui.account.fragments.help.AutoTherapySelectPatientFragment
import com.telredor.novosibirsk.ui.account.fragments.help.AutotherapyPatientListAdapter
import com.telredor.novosibirsk.ui.account.fragments.help.HelpFragment
import com.telredor.novosibirsk.ui.utils.getCurrentActivity
import org.koin.core.KoinComponent

class AutoTherapySelectPatientFragmentInteractionListener : AutoTherapySelectPatientFragment.OnFragmentInteractionListener, KoinComponent {
    override fun onAutotherapySelectPatient(singlePatient: Boolean, patient: AutotherapyPatientListAdapter.PatientInfo) {
        getCurrentActivity()?.let {
            // For a single patient the top back-stack entry is popped before the replace
            // transaction is queued.
            if (singlePatient) it.supportFragmentManager.popBackStack()
            val fragment = HelpFragment()
            val args = Bundle()
            args.putParcelable("PATIENT_ARG", patient)
            fragment.arguments = args
            it.supportFragmentManager.beginTransaction()
                .addToBackStack(it.javaClass.simpleName)
                .replace(R.id.fragment_container, fragment).commit()
        }
    }

}
