/*
 * Checks toDdMMyyyy on an ISO timestamp with an offset, one without, and a space-separated one
 * with seven fraction digits and a short offset, and that other layouts and blank text give null.
 * Also checks that toDdMMyyyyOrDash puts a dash, or a given placeholder, where there is no date.
 */
package com.pelnedor.ohar.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DateUtilsTest {
    @Test
    fun eachFormatGivesTheDayAndTheRestFallsBack() {
        assertEquals("14.12.2025", DateUtils.toDdMMyyyy("2025-12-14T23:29:39+03:00"))
        assertEquals("14.12.2025", DateUtils.toDdMMyyyy("2025-12-14T12:29:39"))
        assertEquals("14.12.2025", DateUtils.toDdMMyyyy("2025-12-14 12:29:39.1234567 +03"))
        assertNull(DateUtils.toDdMMyyyy("14/12/2025"))
        assertNull(DateUtils.toDdMMyyyy(" "))
        assertEquals("—", DateUtils.toDdMMyyyyOrDash(null))
        assertEquals("?", DateUtils.toDdMMyyyyOrDash("", placeholder = "?"))
    }
}
