/*
 * Converts an Account received from the backend into an AccountModel, replacing missing values
 * with neutral defaults so those model fields hold no nulls.
 */
package com.telredor.novosibirsk.domain.mapper

import com.telredor.novosibirsk.app.backend.dto.Account
import com.telredor.novosibirsk.app.backend.dto.Email
import com.telredor.novosibirsk.app.backend.dto.Phone
import com.telredor.novosibirsk.domain.model.AccountModel
import com.telredor.novosibirsk.domain.model.EmailModel
import com.telredor.novosibirsk.domain.model.PhoneModel

class AccountMapper {

    /**
     * contractId falls back to 0 and ip to an empty string; name, contactPerson and isCompany are
     * copied as they are, and a null phone or email list becomes an empty list.
     */
    fun map(input: Account) = AccountModel(
            contractId = input.contractId ?: 0,
            name = input.name,
            contactPerson = input.contactPerson,
            isCompany = input.isCompany,
            phones = mapPhones(input.phones) ?: emptyList(),
            emails = mapEmails(input.emails) ?: emptyList(),
            ip = input.ip ?: "",
            asyncOperations = input.asyncOperations ?: emptyList()
    )

    /**
     * Each entry keeps its position, and a null type or number inside an entry becomes an empty
     * string rather than dropping the entry.
     */
    private fun mapPhones(phones: List<Phone>?) = phones?.map {
        PhoneModel(
                type = it.type ?: "",
                phoneNumber = it.phoneNumber ?: ""
        )
    }

    private fun mapEmails(emails: List<Email>?) = emails?.map {
        EmailModel(
                type = it.type ?: "",
                email = it.email ?: ""
        )
    }
}
