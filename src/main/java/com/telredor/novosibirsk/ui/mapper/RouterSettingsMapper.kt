/*
 * Converts a router detail from the domain layer into the parcelable model used by the router
 * settings UI. The public map builds the result from the id and the two WLAN bands. Each band goes
 * through the same chain: the band becomes a tab, each block becomes a settings block, and each
 * feature becomes an item. Every field is copied unchanged and list order is kept, so an empty
 * block or parameter list gives an empty list.
 */
package com.telredor.novosibirsk.ui.mapper

import com.telredor.novosibirsk.domain.model.RouterDetailModel
import com.telredor.novosibirsk.domain.model.RouterFeatureModel
import com.telredor.novosibirsk.domain.model.WlanBlockModel
import com.telredor.novosibirsk.domain.model.WlanDataModel
import com.telredor.novosibirsk.ui.model.RouterSettingsBlockModel
import com.telredor.novosibirsk.ui.model.RouterSettingsItemModel
import com.telredor.novosibirsk.ui.model.RouterSettingsModel
import com.telredor.novosibirsk.ui.model.WlanTabModel

class RouterSettingsMapper {

    fun map(input: RouterDetailModel): RouterSettingsModel {
        return RouterSettingsModel(
            input.id,
            mapWlanDataModelToWlanTabModel(input.wlan24),
            mapWlanDataModelToWlanTabModel(input.wlan5)
        )
    }

    private fun mapWlanDataModelToWlanTabModel(wlanDataModel: WlanDataModel): WlanTabModel =
        WlanTabModel(
            wlanDataModel.group,
            mapWlanBlockModelsToRouterSettingsBlockModels(wlanDataModel.blocks)
        )

    private fun mapWlanBlockModelsToRouterSettingsBlockModels(blocks: List<WlanBlockModel>): List<RouterSettingsBlockModel> {
        return blocks.map {
            RouterSettingsBlockModel(it.name, mapRouterFeatureModelsToRouterSettingsItemModels(it.parameters))
        }
    }

    private fun mapRouterFeatureModelsToRouterSettingsItemModels(params: List<RouterFeatureModel>): List<RouterSettingsItemModel> {
        return params.map {
            // Arguments are positional, so they must follow the constructor order of
            // RouterSettingsItemModel. Swapping two same-typed fields, such as value and mask or
            // text and title, would still compile.
            RouterSettingsItemModel(
                it.action,
                it.parameter,
                it.value,
                it.mask,
                it.textError,
                it.typeElement,
                it.allowedValues,
                it.text,
                it.title
            )
        }
    }
}
