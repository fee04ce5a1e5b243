/*
 * Mutable account record holding contact details, phone and email lists, an IP and pending
 * asynchronous operation names.
 */
package com.telredor.novosibirsk.domain.model

data class AccountModel(
    var contractId: Int,
    var name: String,
    var contactPerson: String,
    var isCompany: Boolean,
    var phones: List<PhoneModel>,
    var emails: List<EmailModel>,
    var ip: String,
    var asyncOperations: List<String>
) {
    /**
     * The first phone flagged mobile, or null when none is.
     */
    val mobile: String? get() = phones.find { p -> p.isMobile }?.phoneNumber
}
