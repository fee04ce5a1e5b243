/*
 * The group of one WlanDataModel, as RouterDetailModel's wlan24 and wlan5 hold.
 */
package com.telredor.novosibirsk.domain.model

enum class RouterBandGroup
