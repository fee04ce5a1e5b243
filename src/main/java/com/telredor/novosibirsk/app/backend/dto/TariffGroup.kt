package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * One block of a catalog page: a banner or a list of tariffs shown as typeList says.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class TariffGroup(
        val title: String?, val typeList: String?, val serviceId: Int?, val contentUrl: String?, val list: List<Tariff>?)
