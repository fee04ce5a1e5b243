/*
 * Checks strings against a fixed email pattern, a fixed phone pattern or a regex the caller
 * supplies, and strips everything except digits.
 */
package com.telredor.novosibirsk.utils

import java.util.regex.Pattern

object Validators {
    const val passwordRegexp = "^[a-zA-Z0-9]{6,25}$"

    private val regExpnEmail = "^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]{2,}+\\.[a-zA-Z]{2,4}$"
    private val patternEmail: Pattern =
        Pattern.compile(regExpnEmail, Pattern.CASE_INSENSITIVE)

    fun isEmailValid(email: String) = patternEmail.matcher(email).matches()

    /**
     * Accepts exactly 11 digits that start with 7 or 8, such as "79001234567". Any "+", space or
     * dash makes the match fail.
     */
    private val regExpnPhone = "^(7|8)[0-9]{10}$"
    private val patternPhone: Pattern = Pattern.compile(regExpnPhone)

    fun isPhoneValid(phone: String) = patternPhone.matcher(phone).matches()

    /**
     * A null or empty mask lets every value pass. Otherwise the mask is compiled again on each
     * call and must match the whole value.
     */
    fun isValid(value: String, mask: String?) : Boolean =
        if (mask.isNullOrEmpty()) {
            true
        } else Pattern.compile(mask).matcher(value).matches()

    fun String.digitsOnly() : String = replace("\\D+".toRegex(), "")
}
