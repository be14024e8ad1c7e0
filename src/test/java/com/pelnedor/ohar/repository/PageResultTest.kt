/*
 * Checks the two page builders, which both move the offset on by the number of items received.
 * pageBySize says more exists when a full page arrived, and pageByTotal when the new offset is
 * still below the total, as with 52 < 53 but not 52 < 52.
 */
package com.pelnedor.ohar.repository

import org.junit.Assert.assertEquals
import org.junit.Test

class PageResultTest {
    @Test
    fun offsetsAdvanceByWhatArrivedAndMoreExistsBySizeOrTotal() {
        assertEquals(PageResult(listOf(1, 2), 52, true), pageBySize(listOf(1, 2), offset = 50, pageSize = 2))
        assertEquals(PageResult(listOf(1), 51, false), pageBySize(listOf(1), offset = 50, pageSize = 2))
        assertEquals(PageResult(listOf(1, 2), 52, true), pageByTotal(listOf(1, 2), offset = 50, totalCount = 53))
        assertEquals(PageResult(listOf(1, 2), 52, false), pageByTotal(listOf(1, 2), offset = 50, totalCount = 52))
    }
}
