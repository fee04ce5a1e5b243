package com.telredor.novosibirsk.app.backend.dto

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Travels between catalog screens as a Parcelable. Only tariffId is required; address and
 * tvChannels are filled in by the screens after loading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Tariff(
    val tariffId: Long,
    val title: String? = null,
    val description: String? = null,
    val serviceId: Int? = null,
    val monthlyFee: Double? = null,
    val avDescription: String? = null,
    val avComment: String? = null,
    var tvChannels: List<TvChannel>? = null,
    val eqTestPeriod: Int? = null,
    var address: String? = null,
    val contentUrl: String? = null,
    val listOption: List<TariffOption>? = null
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(TvChannel.CREATOR),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(TariffOption.CREATOR)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(tariffId)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeValue(serviceId)
        parcel.writeValue(monthlyFee)
        parcel.writeString(avDescription)
        parcel.writeString(avComment)
        parcel.writeTypedList(tvChannels)
        parcel.writeValue(eqTestPeriod)
        parcel.writeString(address)
        parcel.writeString(contentUrl)
        parcel.writeTypedList(listOption)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Tariff> {
        override fun createFromParcel(parcel: Parcel): Tariff {
            return Tariff(parcel)
        }

        override fun newArray(size: Int): Array<Tariff?> {
            return arrayOfNulls(size)
        }
    }
}
