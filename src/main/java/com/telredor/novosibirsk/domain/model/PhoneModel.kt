/*
 * Both fields are var, so changing one also changes equals and hashCode.
 */
package com.telredor.novosibirsk.domain.model

data class PhoneModel(var type: String, var phoneNumber: String) {
    /**
     * Recomputed on each read, like EmailModel.isMain; the match is exact and case-sensitive.
     */
    val isMobile get() = type == "Mobile"
}
