/*
 * One band group's router settings, split into named blocks.
 */
package com.telredor.novosibirsk.domain.model

data class WlanDataModel(val group: RouterBandGroup, val blocks: List<WlanBlockModel>)
