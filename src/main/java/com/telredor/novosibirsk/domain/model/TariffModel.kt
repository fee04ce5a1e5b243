/*
 * Describes a tariff as a data record carrying its TV channels and options as lists, with a shared
 * EMPTY default.
 */
package com.telredor.novosibirsk.domain.model

data class TariffModel(
    val tariffId: Long,
    var title: String,
    var description: String,
    var serviceId: Int,
    val monthlyFee: Double,
    val avDescription: String,
    val avComment:String,
    val tvChannels: List<TvChannelModel>,
    val eqTestPeriod: Int,
    val address:String,
    val tariffOption:List<TariffOptionModel>,
    val contentUrl:String
) {
    companion object {
        /**
         * Shared default with zero id and fee, empty strings and empty lists; title, description
         * and serviceId are var, so changes show in every holder.
         */
        val EMPTY = TariffModel(
            tariffId = 0,
            title = "",
            description = "",
            serviceId = 0,
            monthlyFee = 0.0,
            avDescription = "",
            avComment = "",
            tvChannels = listOf(),
            eqTestPeriod = 0,
            address = "",
            tariffOption = listOf(),
            contentUrl = ""
        )
    }


}
