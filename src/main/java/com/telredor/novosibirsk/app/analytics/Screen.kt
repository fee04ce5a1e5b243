package com.telredor.novosibirsk.app.analytics

/**
 * The screen names given to @Analytics.
 */
object Screen {
    const val kInfoBottomScreen = "InfoBottomScreen"
    const val kTopupNewCardScreen = "TopupNewCardScreen"
    const val kTopupSavedCardScreen = "TopupSavedCardScreen"
    const val kTopupMobileScreen = "TopupMobileScreen"
    const val kUserRequestsList = "UserRequestsList"
    const val kUserRequestDetails = "UserRequestDetails"
    const val kCatalogPageScreen = "CatalogPageScreen"
    const val kTariffScreen = "TariffScreen"
    const val kTariffAdditionScreen = "TariffAdditionScreen"
}
