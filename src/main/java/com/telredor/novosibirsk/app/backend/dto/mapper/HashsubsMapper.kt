package com.telredor.novosibirsk.app.backend.dto.mapper

import com.telredor.novosibirsk.app.backend.dto.AntivirusSession
import com.telredor.novosibirsk.app.backend.dto.Blocking
import com.telredor.novosibirsk.app.backend.dto.Hashsubs
import com.telredor.novosibirsk.app.backend.dto.SubsPrice
import com.telredor.novosibirsk.app.backend.dto.Subscription
import com.telredor.novosibirsk.app.backend.dto.Tariff
import com.telredor.novosibirsk.app.backend.dto.TariffOption
import com.telredor.novosibirsk.app.backend.dto.TvChannel
import com.telredor.novosibirsk.domain.model.AntivirusSessionModel
import com.telredor.novosibirsk.domain.model.BlockingModel
import com.telredor.novosibirsk.domain.model.HashsubsModel
import com.telredor.novosibirsk.domain.model.PromoModel
import com.telredor.novosibirsk.domain.model.SubsPriceModel
import com.telredor.novosibirsk.domain.model.SubscriptionModel
import com.telredor.novosibirsk.domain.model.TariffModel
import com.telredor.novosibirsk.domain.model.TariffOptionModel
import com.telredor.novosibirsk.domain.model.TvChannelModel
import java.util.Date

/**
 * Missing values take the defaults of the models' EMPTY values; a missing blocking, tariff,
 * installment price or promo stays null.
 */
class HashsubsMapper : CommonMapper<Hashsubs, HashsubsModel> {

    override fun map(input: Hashsubs) = HashsubsModel(
            hash = input.hash ?: HashsubsModel.EMPTY.hash,
            ip = input.ip ?: HashsubsModel.EMPTY.ip,
            address = input.address ?: HashsubsModel.EMPTY.address,
            phoneNumber = input.phoneNumber ?: HashsubsModel.EMPTY.phoneNumber,
            serviceName = input.serviceName ?: HashsubsModel.EMPTY.serviceName,
            parentSubscriptionId = input.parentSubscriptionId ?: HashsubsModel.EMPTY.parentSubscriptionId,
            subscriptions = input.subscriptions?.map { mapSubscription(it) } ?: emptyList(),
            tariffsForChange = input.tariffsForChange?.map { mapTariff(it) } ?: emptyList(),
            blocking = input.blocking?.let { mapBlocking(it) },
            asyncOperations = input.asyncOperations,
            hasSummer = input.hasSummer
    )

    private fun mapSubscription(input: Subscription) = SubscriptionModel.EMPTY.let { empty ->
        SubscriptionModel(
                subscriptionId = input.subscriptionId ?: empty.subscriptionId,
                serviceId = input.serviceId ?: empty.serviceId,
                serviceName = input.serviceName ?: empty.serviceName,
                tariff = input.tariff?.let { mapTariff(it) },
                activatedAt = input.activatedAt ?: Date(0),
                monthlyFee = input.monthlyFee ?: empty.monthlyFee,
                subsPrice = input.subsPrice?.let { mapSubsPrice(it) },
                antivirusSessions = input.antivirusSessions?.map { mapAntivirusSession(it) } ?: emptyList(),
                acTypeId = input.acTypeId ?: empty.acTypeId,
                isTest = input.isTest ?: empty.isTest,
                testStartedAt = input.testStartedAt ?: Date(0),
                testEndedAt = input.testEndedAt ?: Date(0),
                promo = input.promo?.let { PromoModel(it.planEndDate) },
                isInstallment = input.isInstallment
        )
    }

    private fun mapTariff(input: Tariff) = TariffModel.EMPTY.let { empty ->
        TariffModel(
                tariffId = input.tariffId,
                title = input.title ?: empty.title,
                description = input.description ?: empty.description,
                serviceId = input.serviceId ?: empty.serviceId,
                monthlyFee = input.monthlyFee ?: empty.monthlyFee,
                avDescription = input.avDescription ?: empty.avDescription,
                avComment = input.avComment ?: empty.avComment,
                tvChannels = input.tvChannels?.map { mapTvChannel(it) } ?: emptyList(),
                eqTestPeriod = input.eqTestPeriod ?: empty.eqTestPeriod,
                address = input.address ?: empty.address,
                tariffOption = input.listOption?.map { mapTariffOption(it) } ?: emptyList(),
                contentUrl = input.contentUrl ?: empty.contentUrl
        )
    }

    private fun mapTvChannel(input: TvChannel) = TvChannelModel(
            title = input.title ?: TvChannelModel.EMPTY.title,
            contentUrl = input.contentUrl ?: TvChannelModel.EMPTY.contentUrl
    )

    private fun mapTariffOption(input: TariffOption) = TariffOptionModel(
            tariffId = input.tariffId ?: TariffOptionModel.EMPTY.tariffId,
            description = input.description ?: TariffOptionModel.EMPTY.description
    )

    private fun mapSubsPrice(input: SubsPrice) = SubsPriceModel(
            costAll = input.costAll,
            costPeriod = input.costPeriod,
            costFirst = input.costFirst,
            costSum = input.costSum,
            costFirstDate = input.costFirstDate,
            costRest = input.costRest,
            maxCostPrePay = input.maxCostPrePay,
            minCostPrePay = input.minCostPrePay,
            installmentFinishDate = input.installmentFinishDate,
            monthlyInstallmentCost = input.monthlyInstallmentCost ?: SubsPriceModel.EMPTY.monthlyInstallmentCost
    )

    private fun mapAntivirusSession(input: AntivirusSession) =
            AntivirusSessionModel(input.activationCode ?: AntivirusSessionModel.EMPTY.activationCode)

    private fun mapBlocking(input: Blocking) = BlockingModel(
            typeId = input.typeId ?: BlockingModel.EMPTY.typeId,
            from = input.from ?: BlockingModel.EMPTY.from,
            to = input.to ?: BlockingModel.EMPTY.to
    )
}
