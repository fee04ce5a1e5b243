package com.telredor.novosibirsk.app.backend.dto

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * One selectable variant of a tariff; parcelled inside its Tariff.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class TariffOption(
    val tariffId: Long? = null,
    val description: String? = null
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(tariffId)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TariffOption> {
        override fun createFromParcel(parcel: Parcel): TariffOption {
            return TariffOption(parcel)
        }

        override fun newArray(size: Int): Array<TariffOption?> {
            return arrayOfNulls(size)
        }
    }
}
