/*
 * Holds PatientInfo, the Parcelable pair of an address and one of its subscriptions, which
 * HelpFragment reads from its arguments.
 */
package com.telredor.novosibirsk.ui.account.fragments.help

import android.os.Parcel
import android.os.Parcelable
import com.telredor.novosibirsk.app.backend.dto.Addresub
import com.telredor.novosibirsk.app.backend.dto.Subming

/**
 * The patients of the help screen. The list itself is shown by
 * ui.account.AutotherapyAddressListAdapter; only a patient's data is kept here.
 */
object AutotherapyPatientListAdapter {

    /**
     * One patient: an address with its subscriptions and the subscription whose ip is shown.
     */
    data class PatientInfo(val addressub: Addresub, val subming: Subming) : Parcelable {

        /**
         * Reads the fields in the order writeToParcel wrote them. Both are written as
         * Serializable, so changing the order on either side breaks restoring.
         */
        constructor(parcel: Parcel) : this(parcel.readSerializable() as Addresub, parcel.readSerializable() as Subming)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeSerializable(addressub)
            parcel.writeSerializable(subming)
        }

        override fun describeContents(): Int = 0

        /**
         * Named CREATOR so the platform finds it when unparcelling.
         */
        companion object CREATOR : Parcelable.Creator<PatientInfo> {
            override fun createFromParcel(parcel: Parcel): PatientInfo = PatientInfo(parcel)

            override fun newArray(size: Int): Array<PatientInfo?> = arrayOfNulls(size)
        }
    }
}
