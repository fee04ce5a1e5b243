/*
 * Shows patient entries as radio-button rows, each with a street and an ip string, and keeps one
 * entry as the selection. setNewPatientList swaps in the list and the selection. onBindViewHolder
 * checks the row whose entry equals selectedPatient. When the user taps a row's radio button, that
 * entry becomes selectedPatient and every row is redrawn so only it stays checked.
 */
package com.telredor.novosibirsk.ui.account

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.ui.account.fragments.help.AutotherapyPatientListAdapter.PatientInfo

class AutotherapyAddressListAdapter(private val context: Context) :
    RecyclerView.Adapter<AutotherapyAddressListAdapter.AutotherapyPatientItem>() {

    var selectedPatient: PatientInfo? = null
    private var patientList = listOf<PatientInfo>()

    /**
     * Does not notify the adapter, so the caller has to trigger a redraw after replacing the list.
     */
    fun setNewPatientList(list: List<PatientInfo>, selectedPatient: PatientInfo) {
        patientList = list
        this.selectedPatient = selectedPatient
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AutotherapyPatientItem {
        val view = LayoutInflater.from(context).inflate(R.layout.item_autotherapy_address, parent, false)
        return AutotherapyPatientItem(view)
    }

    override fun onBindViewHolder(holder: AutotherapyPatientItem, position: Int) {
        patientList[position].let {
            // The selection is found with equals, not by index; a null street or ip is shown as an
            // empty string.
            holder.set(it.addressub.address?.street ?: "", it.subming.ip ?: "", it, selectedPatient == it)
        }

    }

    override fun getItemCount(): Int {
        return patientList.size
    }

    inner class AutotherapyPatientItem(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val address: RadioButton = itemView.findViewById(R.id.autotherapy_address_rb)
        private val ipAddress: TextView = itemView.findViewById(R.id.autotherapy_ip_address_tv)
        private var patientInfo: PatientInfo? = null

        fun set(address: String, ipAddress: String, patientInfo: PatientInfo, isSelected: Boolean) {
            this.address.text = address
            this.ipAddress.text = ipAddress
            this.patientInfo = patientInfo

            this.address.isChecked = isSelected
            // Only react to user taps, not to programmatic isChecked changes during binding
            this.address.setOnCheckedChangeListener { compoundButton, isChecked ->
                if (isChecked && compoundButton.isPressed) {
                    // Reads the holder's field at tap time, so a recycled holder reports the entry
                    // it is bound to now.
                    selectedPatient = this.patientInfo
                    // A full redraw rebinds every row, which unchecks the row that was selected
                    // before.
                    notifyDataSetChanged()
                }
            }

        }

    }


}
