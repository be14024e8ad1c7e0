/*
 * Checks the pure functions that turn loaded oscillogram and pinout items, plus lookup lists, into
 * the choices each filter dropdown offers. Each list is narrowed by the other current selections,
 * matched regardless of case, while its own selection is ignored; null and blank values are
 * dropped, values are trimmed, and here they come out sorted.
 */
package com.pelnedor.ohar.activity.firmwares

import com.pelnedor.ohar.objectmodels.firmwares.OscillogramItemDto
import com.pelnedor.ohar.objectmodels.firmwares.OscillogramLookupsDto
import com.pelnedor.ohar.objectmodels.firmwares.PinoutItemDto
import com.pelnedor.ohar.objectmodels.firmwares.PinoutLookupsDto
import org.junit.Assert.assertEquals
import org.junit.Test

class FirmwareFilterOptionsTest {
    private fun osc(brand: String?, model: String, engine: String, ecu: String) =
        OscillogramItemDto("$brand$model", brand, model, engine, ecu, null, null)

    @Test
    fun eachListIsNarrowedByTheOtherSelectionsOnly() {
        val items = listOf(osc("BMW", "X5", "M57", "E1"), osc("bmw", "X3", "N47", "E2"), osc("Audi ", "A6", "CDI", "E1"), osc(null, "Z", "Z", "E1"))
        val options = buildOscillogramFilterOptions(items, OscillogramLookupsDto(brands = listOf("Zed")), "bmw", "", "", "e1")
        // The null brand is dropped, the trailing space trimmed, and the item with ECU E2 excluded
        // by the "e1" selection; the lookup brand is absent because items were loaded.
        assertEquals(listOf("Audi", "BMW"), options.brands)
        // Models keep both the brand and the ECU selection; the second item has E2, so only the
        // first item's model remains.
        assertEquals(listOf("X5"), options.models)
        assertEquals(listOf("M57"), options.engines)
        // ECU numbers ignore their own "e1" selection and narrow by brand only, so both items of
        // that brand count.
        assertEquals(listOf("E1", "E2"), options.ecuNumbers)
        // With nothing loaded the lookups are the options.
        assertEquals(listOf("Zed"), buildOscillogramFilterOptions(emptyList(), OscillogramLookupsDto(brands = listOf("Zed")), "bmw", "", "", "").brands)
    }

    @Test
    fun pinoutTypesFallBackToTheDefaultsWhenTheNarrowedItemsHaveNone() {
        val items = listOf(
            PinoutItemDto("1", "Aster", "Bosch", "Full", "E1", null, null, null),
            PinoutItemDto("2", "Corvan", "Denso", null, "E2", " ", null, null),
        )
        val options = buildPinoutFilterOptions(items, PinoutLookupsDto(), "corvan", "", "", "", "")
        assertEquals(listOf("Denso"), options.ecuVendors)
        assertEquals(listOf("Aster", "Corvan"), options.brands)
        assertEquals(listOf("Engine", "Gearbox", "Other"), options.schemeTypes)
        // Only the second item passes the brand selection, and its type fields are null or blank,
        // so both lists fall back to defaults, kept in their fixed order rather than sorted.
        assertEquals(listOf("Bsm", "Bsl", "Full", "Etc"), options.pinoutTypes)
    }
}
