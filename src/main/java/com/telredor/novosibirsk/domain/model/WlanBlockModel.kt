/*
 * A named block of router settings within one wlan data set.
 */
package com.telredor.novosibirsk.domain.model

data class WlanBlockModel(val name: String, val parameters: List<RouterFeatureModel>)
