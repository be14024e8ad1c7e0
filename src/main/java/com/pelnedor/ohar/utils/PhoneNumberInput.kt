/*
 * Result of phone parsing: raw digits, display text, "+"-prefixed form, an optional flag and
 * validity.
 */
package com.pelnedor.ohar.utils

data class PhoneNumberInput(
    val digits: String,
    val formatted: String,
    val normalized: String,
    val flag: String?,
    val isValid: Boolean
)
