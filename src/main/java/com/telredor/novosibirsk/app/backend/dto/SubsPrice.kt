package com.telredor.novosibirsk.app.backend.dto

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.util.Date

/**
 * Installment prices of a subscription; handed to the prepayment screen as a Parcelable. Only
 * monthlyInstallmentCost may be absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class SubsPrice(
    val costAll: Double,
    val costPeriod: Int,
    val costFirst: Double,
    val costSum: Double,
    val costFirstDate: Date,
    val costRest: Double,
    val maxCostPrePay: Double,
    val minCostPrePay: Double,
    val installmentFinishDate: Date,
    val monthlyInstallmentCost: Double? = null
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readDouble(),
        Date(parcel.readLong()),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        Date(parcel.readLong()),
        parcel.readValue(Double::class.java.classLoader) as? Double
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(costAll)
        parcel.writeInt(costPeriod)
        parcel.writeDouble(costFirst)
        parcel.writeDouble(costSum)
        parcel.writeLong(costFirstDate.time)
        parcel.writeDouble(costRest)
        parcel.writeDouble(maxCostPrePay)
        parcel.writeDouble(minCostPrePay)
        parcel.writeLong(installmentFinishDate.time)
        parcel.writeValue(monthlyInstallmentCost)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubsPrice> {
        override fun createFromParcel(parcel: Parcel): SubsPrice {
            return SubsPrice(parcel)
        }

        override fun newArray(size: Int): Array<SubsPrice?> {
            return arrayOfNulls(size)
        }
    }
}
