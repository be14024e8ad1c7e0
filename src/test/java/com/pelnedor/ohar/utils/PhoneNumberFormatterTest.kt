/*
 * Checks buildPhoneNumberInput, which turns typed text into bare digits, a plus-prefixed form, a
 * spaced display form, a country flag and a validity flag, for full, partial, foreign and empty
 * input.
 */
package com.pelnedor.ohar.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PhoneNumberFormatterTest {
    @Test
    fun leadingEightBecomesSevenAndTheNumberIsFormattedWithItsFlag() {
        val input = buildPhoneNumberInput("8 (999) 123-45-67")
        assertEquals("79991234567", input.digits)
        assertEquals("+79991234567", input.normalized)
        assertEquals("+7 999 123-45-67", input.formatted)
        assertEquals("🇷🇺", input.flag)
        assertTrue(input.isValid)
        // Only a leading 8 is rewritten, and the digits are capped at 15.
        assertEquals("79981234567", buildPhoneNumberInput("+7 998 123 45 67").digits)
        // Twenty-one digits go in: the leading 8 becomes 7 and the rest is cut to fifteen digits,
        // 7 followed by fourteen 1s.
        assertEquals("7" + "1".repeat(14), buildPhoneNumberInput("8" + "1".repeat(20)).digits)
    }

    @Test
    fun validityAndFlagFollowTheRegion() {
        // This number shares +7 with the Russian one above yet gets another flag, so the flag is
        // chosen from more than the country code.
        assertEquals("🇰🇿", buildPhoneNumberInput("+7 701 123 45 67").flag)
        // A region outside the list gets no flag but stays valid.
        val us = buildPhoneNumberInput("+1 650 253 0000")
        assertNull(us.flag)
        assertTrue(us.isValid)
        // A number still being typed is formatted as far as it goes but is not yet valid.
        val partial = buildPhoneNumberInput("8999")
        assertEquals("+7 999", partial.formatted)
        assertFalse(partial.isValid)
        val empty = buildPhoneNumberInput("")
        assertEquals("+", empty.formatted)
        assertFalse(empty.isValid)
        assertNull(empty.flag)
    }
}
