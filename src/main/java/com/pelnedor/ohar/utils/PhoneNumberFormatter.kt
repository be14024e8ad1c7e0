/*
 * Turns free-form phone input into a PhoneNumberInput. Raw text is cut to at most 15 digits and a
 * leading 8 is rewritten to 7. libphonenumber then parses the "+"-prefixed digits with RU as the
 * default region to get a region flag and a possible-number check, while an as-you-type formatter
 * builds the display string. buildPhoneNumberInputFromDigits takes digits directly and skips the
 * 8-to-7 rewrite.
 */
package com.pelnedor.ohar.utils

import com.google.i18n.phonenumbers.PhoneNumberUtil

private val phoneNumberUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()

fun buildPhoneNumberInput(rawInput: String): PhoneNumberInput {
    val digits = normalizePhoneDigits(rawInput)
    return buildPhoneNumberInputFromDigits(digits)
}

fun buildPhoneNumberInputFromDigits(digits: String): PhoneNumberInput {
    val normalizedDigits = digits
        .filter { it.isDigit() }
        .take(MAX_PHONE_DIGITS)
    val normalized = "+$normalizedDigits"
    val parsed = runCatching {
        phoneNumberUtil.parse(normalized, DEFAULT_REGION)
    }.getOrNull()
    val formatted = formatPhoneDigits(normalizedDigits)
    val flag = parsed?.let { number ->
        phoneNumberUtil.getRegionCodeForNumber(number)?.let { regionCode ->
            resolvePhoneFlag(regionCode)
        }
    }
    // When parsing fails, validity falls back to length alone, so 10 to 15 digits count as valid.
    val isValid = parsed?.let { phoneNumberUtil.isPossibleNumber(it) }
        ?: (normalizedDigits.length in MIN_PHONE_DIGITS..MAX_PHONE_DIGITS)
    return PhoneNumberInput(
        digits = normalizedDigits,
        formatted = formatted,
        normalized = normalized,
        flag = flag,
        isValid = isValid
    )
}

private fun normalizePhoneDigits(rawInput: String): String {
    val digits = rawInput.filter { it.isDigit() }.take(MAX_PHONE_DIGITS)
    // Input starting with 8, the domestic trunk prefix, is rewritten to start with 7 so it parses
    // under country code 7.
    return if (digits.startsWith("8")) "7${digits.drop(1)}" else digits
}

private fun formatPhoneDigits(digits: String): String {
    if (digits.isEmpty()) return "+"
    // One to three digits skip the formatter and show as typed, so "79" becomes "+79".
    if (digits.length < MIN_FORMATTED_PHONE_DIGITS) return "+$digits"
    val formatter = phoneNumberUtil.getAsYouTypeFormatter(DEFAULT_REGION)
    // inputDigit returns the whole text formatted so far, so the fold keeps only the last result;
    // a new formatter on each call avoids state left over from earlier input.
    return "+$digits".fold("") { _, char ->
        formatter.inputDigit(char)
    }
}

/**
 * Only these eleven region codes get a flag; any other code gives null.
 */
private fun resolvePhoneFlag(regionCode: String): String? {
    return when (regionCode.uppercase()) {
        "RU" -> "🇷🇺"
        "KZ" -> "🇰🇿"
        "BY" -> "🇧🇾"
        "UA" -> "🇺🇦"
        "UZ" -> "🇺🇿"
        "AM" -> "🇦🇲"
        "KG" -> "🇰🇬"
        "TJ" -> "🇹🇯"
        "TM" -> "🇹🇲"
        "AZ" -> "🇦🇿"
        "GE" -> "🇬🇪"
        else -> null
    }
}

private const val DEFAULT_REGION = "RU"
private const val MAX_PHONE_DIGITS = 15
private const val MIN_PHONE_DIGITS = 10
private const val MIN_FORMATTED_PHONE_DIGITS = 4
