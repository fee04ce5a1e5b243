/*
 * Parcelable tab for one band group and its settings blocks. The enum is written by name, then the
 * block count, then each block. The Parcel constructor reads them back in that order and hands
 * each block to RouterSettingsBlockModel, which then reads its own items. The whole tree therefore
 * sits flat in one parcel and must be read back in the order it was written.
 */
package com.telredor.novosibirsk.ui.model

import android.os.Parcel
import android.os.Parcelable
import com.telredor.novosibirsk.domain.model.RouterBandGroup

data class WlanTabModel(
    val group: RouterBandGroup,
    val blocks: List<RouterSettingsBlockModel>
) : Parcelable {
    constructor(parcel: Parcel) : this(
        RouterBandGroup.valueOf(parcel.readString()!!),
        arrayListOf<RouterSettingsBlockModel>().apply {
            (0 until parcel.readInt()).forEach { _ ->
                add(RouterSettingsBlockModel.createFromParcel(parcel))
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(group.name)
        parcel.writeInt(blocks.size)
        blocks.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WlanTabModel> {
        override fun createFromParcel(parcel: Parcel): WlanTabModel {
            return WlanTabModel(parcel)
        }

        override fun newArray(size: Int): Array<WlanTabModel?> {
            return arrayOfNulls(size)
        }
    }
}
