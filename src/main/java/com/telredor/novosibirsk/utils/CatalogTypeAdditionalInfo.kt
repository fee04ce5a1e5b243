/*
 * Lists the types of catalog additional-info entry, each with the string that server data is
 * matched against.
 */
package com.telredor.novosibirsk.utils

/**
 * What a catalog page's additional info entry is (ServiceTariffAdditional.type), in lower case.
 */
enum class CatalogTypeAdditionalInfo(val value: String) {
    SLIDER("slider"),
    TEXT("text")
}
