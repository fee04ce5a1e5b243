/*
 * One router setting as a Parcelable UI model. Enums are stored by name and restored with valueOf,
 * and the three nullable strings may be written as null. The string list goes through the platform
 * string-list helpers. The constructor reads fields in the same order writeToParcel writes them,
 * so the two must change together.
 */
package com.telredor.novosibirsk.ui.model

import android.os.Parcel
import android.os.Parcelable
import com.telredor.novosibirsk.domain.model.RouterAction
import com.telredor.novosibirsk.domain.model.RouterElementType
import com.telredor.novosibirsk.domain.model.RouterParValue

data class RouterSettingsItemModel(
    val action: RouterAction,
    val parameter: RouterParValue,
    val value: String?,
    val mask: String?,
    val textError: String?,
    val typeElement: RouterElementType,
    val allowedValues: List<String>,
    val text: String,
    val title: String
) : Parcelable {
    constructor(parcel: Parcel) : this(
        RouterAction.valueOf(parcel.readString()!!),
        RouterParValue.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        RouterElementType.valueOf(parcel.readString()!!),
        parcel.createStringArrayList()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(action.name)
        parcel.writeString(parameter.name)
        parcel.writeString(value)
        parcel.writeString(mask)
        parcel.writeString(textError)
        parcel.writeString(typeElement.name)
        parcel.writeStringList(allowedValues)
        parcel.writeString(text)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RouterSettingsItemModel> {
        override fun createFromParcel(parcel: Parcel): RouterSettingsItemModel {
            return RouterSettingsItemModel(parcel)
        }

        override fun newArray(size: Int): Array<RouterSettingsItemModel?> {
            return arrayOfNulls(size)
        }
    }
}
