/*
 * Turns the server's onboarding DTO into the domain OnBoarding tree. map handles the top level and
 * passes each slide to mapSlide, which passes each entity to mapEntity, so nulls are resolved at
 * every level.
 */
package com.telredor.novosibirsk.app.backend.dto.mapper

import com.telredor.novosibirsk.app.backend.dto.EntityDto
import com.telredor.novosibirsk.app.backend.dto.OnBoardingDto
import com.telredor.novosibirsk.app.backend.dto.SlideDto
import com.telredor.novosibirsk.domain.model.Entity
import com.telredor.novosibirsk.domain.model.OnBoarding
import com.telredor.novosibirsk.domain.model.Slide

/**
 * Missing values become empty strings, zero or empty lists. An entity's deeplink comes from its
 * attributes.
 */
class OnBoardingMapper : CommonMapper<OnBoardingDto, OnBoarding> {

    override fun map(input: OnBoardingDto) = OnBoarding(
            name = input.name ?: "",
            duration = input.duration ?: 0,
            slides = input.slides?.map { mapSlide(it) } ?: emptyList()
    )

    private fun mapSlide(input: SlideDto) = Slide(
            id = input.id ?: 0,
            title = input.title ?: "",
            text = input.text ?: "",
            entities = input.entities?.map { mapEntity(it) } ?: emptyList(),
            image = input.image ?: ""
    )

    private fun mapEntity(input: EntityDto) = Entity(
            type = input.type ?: "",
            value = input.value ?: "",
            deeplink = input.attributes?.deeplink ?: ""
    )
}
