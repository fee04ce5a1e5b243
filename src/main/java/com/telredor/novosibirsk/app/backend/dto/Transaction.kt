package com.telredor.novosibirsk.app.backend.dto

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.util.Date

/**
 * One row of the financial detail; handed to its bottom sheet as a Parcelable. Every field may be
 * absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Transaction(
    val transactionDate: Date? = null,
    val sum: Double? = null,
    val purpose: Purpose? = null,
    val reason: String? = null,
    val balance: Double? = null
) : Parcelable {

    constructor(parcel: Parcel) : this(
        (parcel.readValue(Long::class.java.classLoader) as? Long)?.let { Date(it) },
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readParcelable(Purpose::class.java.classLoader),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(transactionDate?.time)
        parcel.writeValue(sum)
        parcel.writeParcelable(purpose, flags)
        parcel.writeString(reason)
        parcel.writeValue(balance)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Transaction> {
        override fun createFromParcel(parcel: Parcel): Transaction {
            return Transaction(parcel)
        }

        override fun newArray(size: Int): Array<Transaction?> {
            return arrayOfNulls(size)
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Purpose(val title: String? = null) : Parcelable {

        constructor(parcel: Parcel) : this(parcel.readString())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Purpose> {
            override fun createFromParcel(parcel: Parcel): Purpose {
                return Purpose(parcel)
            }

            override fun newArray(size: Int): Array<Purpose?> {
                return arrayOfNulls(size)
            }
        }
    }
}
