package com.telredor.novosibirsk.app.backend.dto

/**
 * Модель рекламы(используется в каталоге)
 *
 * @property image идентификатор ресурса картинки
 * @property deeplink куда переходит реклама
 * */
data class CatalogAds(var deeplink: String?, var image: Int)
