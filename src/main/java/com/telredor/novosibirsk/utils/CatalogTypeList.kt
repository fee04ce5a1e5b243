/*
 * Lists the catalog block layouts, each paired with the string the server sends for the list type.
 */
package com.telredor.novosibirsk.utils

/**
 * How a catalog block shows its tariffs (TariffGroup.typeList, ServiceGroup.listType), in lower case.
 */
enum class CatalogTypeList(val value: String) {
    BANNER("banner"),
    VERTICAL("vertical"),
    IMAGE_VERTICAL("image_vertical"),
    HORIZONTAL("horizontal")
}
