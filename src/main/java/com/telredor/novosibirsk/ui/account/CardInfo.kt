/*
 * Holds one saved card's id, masked number, expiry, brand and auto-payment flag, and carries them
 * through a Parcel. The Parcel constructor must read the fields in the same order writeToParcel
 * writes them: the flag is a boxed value between expiry and brand. A null string is read back as
 * empty.
 */
package com.telredor.novosibirsk.ui.account

import android.os.Parcel
import android.os.Parcelable

class CardInfo() : Parcelable {
    var id: String = ""
    var maskedPan: String = ""
    var expiryDate: String = ""
    var brand: String = ""
    var hasAutoPayment: Boolean = false

    constructor(parcel: Parcel) : this() {
        id = parcel.readString() ?: ""
        maskedPan = parcel.readString() ?: ""
        expiryDate = parcel.readString() ?: ""
        // readValue returns Any?, so a missing or non-Boolean value becomes false.
        hasAutoPayment = parcel.readValue(Boolean::class.java.classLoader) as? Boolean ?: false
        brand = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(maskedPan)
        parcel.writeString(expiryDate)
        parcel.writeValue(hasAutoPayment)
        parcel.writeString(brand)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CardInfo> {
        override fun createFromParcel(parcel: Parcel): CardInfo {
            return CardInfo(parcel)
        }

        override fun newArray(size: Int): Array<CardInfo?> {
            return arrayOfNulls(size)
        }
    }

}
