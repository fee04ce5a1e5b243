package com.telredor.novosibirsk.app.backend.dto

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A channel of a TV tariff; parcelled inside its Tariff.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class TvChannel(
    val title: String? = null,
    val contentUrl: String? = null
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(contentUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TvChannel> {
        override fun createFromParcel(parcel: Parcel): TvChannel {
            return TvChannel(parcel)
        }

        override fun newArray(size: Int): Array<TvChannel?> {
            return arrayOfNulls(size)
        }
    }
}
