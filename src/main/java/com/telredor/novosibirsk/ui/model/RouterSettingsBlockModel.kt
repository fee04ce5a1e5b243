/*
 * Named group of setting items that is parcelled by hand. writeToParcel stores the name, then the
 * item count, then each item in turn. The Parcel constructor must read in exactly that order and
 * hands each item to RouterSettingsItemModel's creator.
 */
package com.telredor.novosibirsk.ui.model

import android.os.Parcel
import android.os.Parcelable

data class RouterSettingsBlockModel(
    val name: String,
    val parameters: List<RouterSettingsItemModel>
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        arrayListOf<RouterSettingsItemModel>().apply {
            (0 until parcel.readInt()).forEach { _ ->
                add(RouterSettingsItemModel.createFromParcel(parcel))
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(parameters.size)
        parameters.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RouterSettingsBlockModel> {
        override fun createFromParcel(parcel: Parcel): RouterSettingsBlockModel {
            return RouterSettingsBlockModel(parcel)
        }

        override fun newArray(size: Int): Array<RouterSettingsBlockModel?> {
            return arrayOfNulls(size)
        }
    }
}
