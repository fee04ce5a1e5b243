/*
 * One router setting as shown: action, parameter and value, with its mask, error text, allowed
 * values, text and title.
 */
package com.telredor.novosibirsk.domain.model

data class RouterFeatureModel(
    val action: RouterAction,
    val parameter: RouterParValue,
    val value: String?,
    val mask: String?,
    val textError: String?,
    val typeElement: RouterElementType,
    val allowedValues: List<String>,
    val text: String,
    val title: String
)
