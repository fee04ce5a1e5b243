/*
 * Wraps a single CustomParametersModel value, which is its only field.
 */
package com.telredor.novosibirsk.domain.model

data class SmsMailingModel(
    val customParameters: CustomParametersModel
)
