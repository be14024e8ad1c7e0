/*
 * Builds the choice lists for the oscillogram and pinout filter fields, either straight from the
 * lookup lists when there are no items or from the loaded items. With items, each field's list
 * comes from the items that match the current selection in every other field. A selection
 * therefore narrows the other fields but never hides alternatives for itself. Matching uses
 * matchesFilter, where a blank selection matches anything. mapOptions then turns the matching
 * values into a trimmed, case-insensitively unique and sorted list. Pinout scheme and pinout types
 * fall back to fixed defaults when nothing else supplies any.
 */
package com.pelnedor.ohar.activity.firmwares

import com.pelnedor.ohar.objectmodels.firmwares.OscillogramItemDto
import com.pelnedor.ohar.objectmodels.firmwares.OscillogramLookupsDto
import com.pelnedor.ohar.objectmodels.firmwares.PinoutItemDto
import com.pelnedor.ohar.objectmodels.firmwares.PinoutLookupsDto

/**
 * Fallback choices, used only for the pinout scheme and pinout type lists when the lookups or the
 * matching items give none.
 */
private val DEFAULT_SCHEME_TYPES = listOf("Engine", "Gearbox", "Other")
private val DEFAULT_PINOUT_TYPES = listOf("Bsm", "Bsl", "Full", "Etc")

/**
 * With brand "BMW" chosen and the rest blank, the brand list comes from all items. Models, engines
 * and ECU numbers come only from items whose brand equals "BMW" ignoring case.
 */
internal fun buildOscillogramFilterOptions(
    source: List<OscillogramItemDto>,
    lookups: OscillogramLookupsDto,
    brand: String,
    model: String,
    engine: String,
    ecuNumber: String
): OscillogramFilterOptions {
    // No items: the lookup lists are passed through unchanged, nulls become empty lists, and the
    // current selections play no part.
    if (source.isEmpty()) {
        return OscillogramFilterOptions(
            brands = lookups.brands ?: emptyList(),
            models = lookups.models ?: emptyList(),
            engines = lookups.engines ?: emptyList(),
            ecuNumbers = lookups.ecuNumbers ?: emptyList()
        )
    }

    // Each option list is narrowed by every other selected filter, but not by its own.
    return OscillogramFilterOptions(
        brands = mapOptions(source.filter { it.model.matchesFilter(model) && it.engine.matchesFilter(engine) && it.ecuNumber.matchesFilter(ecuNumber) }) { it.brand },
        models = mapOptions(source.filter { it.brand.matchesFilter(brand) && it.engine.matchesFilter(engine) && it.ecuNumber.matchesFilter(ecuNumber) }) { it.model },
        engines = mapOptions(source.filter { it.brand.matchesFilter(brand) && it.model.matchesFilter(model) && it.ecuNumber.matchesFilter(ecuNumber) }) { it.engine },
        ecuNumbers = mapOptions(source.filter { it.brand.matchesFilter(brand) && it.model.matchesFilter(model) && it.engine.matchesFilter(engine) }) { it.ecuNumber }
    )
}

internal fun buildPinoutFilterOptions(
    source: List<PinoutItemDto>,
    lookups: PinoutLookupsDto,
    brand: String,
    ecuVendor: String,
    schemeType: String,
    ecuNumber: String,
    pinoutType: String
): PinoutFilterOptions {
    // Same fallback as for oscillograms, except that empty or missing scheme and pinout types are
    // replaced by the defaults.
    if (source.isEmpty()) {
        return PinoutFilterOptions(
            brands = lookups.brands ?: emptyList(),
            ecuVendors = lookups.ecuVendors ?: emptyList(),
            ecuNumbers = lookups.ecuNumbers ?: emptyList(),
            schemeTypes = (lookups.schemeTypes ?: emptyList()).ifEmpty { DEFAULT_SCHEME_TYPES },
            pinoutTypes = (lookups.pinoutTypes ?: emptyList()).ifEmpty { DEFAULT_PINOUT_TYPES }
        )
    }

    // Each option list is narrowed by every other selected filter, but not by its own.
    return PinoutFilterOptions(
        brands = mapOptions(source.filter { it.ecuVendor.matchesFilter(ecuVendor) && it.ecuNumber.matchesFilter(ecuNumber) && it.schemeType.matchesFilter(schemeType) && it.pinoutType.matchesFilter(pinoutType) }) { it.brand },
        ecuVendors = mapOptions(source.filter { it.brand.matchesFilter(brand) && it.ecuNumber.matchesFilter(ecuNumber) && it.schemeType.matchesFilter(schemeType) && it.pinoutType.matchesFilter(pinoutType) }) { it.ecuVendor },
        ecuNumbers = mapOptions(source.filter { it.brand.matchesFilter(brand) && it.ecuVendor.matchesFilter(ecuVendor) && it.schemeType.matchesFilter(schemeType) && it.pinoutType.matchesFilter(pinoutType) }) { it.ecuNumber },
        schemeTypes = mapOptions(source.filter { it.brand.matchesFilter(brand) && it.ecuVendor.matchesFilter(ecuVendor) && it.ecuNumber.matchesFilter(ecuNumber) && it.pinoutType.matchesFilter(pinoutType) }) { it.schemeType }.ifEmpty { DEFAULT_SCHEME_TYPES },
        pinoutTypes = mapOptions(source.filter { it.brand.matchesFilter(brand) && it.ecuVendor.matchesFilter(ecuVendor) && it.ecuNumber.matchesFilter(ecuNumber) && it.schemeType.matchesFilter(schemeType) }) { it.pinoutType }.ifEmpty { DEFAULT_PINOUT_TYPES }
    )
}

/**
 * A blank target matches every value, even null; otherwise a null value never matches, and "bmw"
 * matches "BMW" because case is ignored.
 */
private fun String?.matchesFilter(target: String): Boolean {
    return target.isBlank() || this.equals(target, ignoreCase = true)
}

// Trimmed, non-blank values, de-duplicated ignoring case and sorted case-insensitively.
private fun <T> mapOptions(items: List<T>, selector: (T) -> String?): List<String> {
    // For the values " Audi", "audi", "", null and "BMW" the result is ["Audi", "BMW"]; among
    // case-variant duplicates, the first one after trimming is kept.
    return items
        .mapNotNull { item -> selector(item)?.trim()?.takeIf { it.isNotBlank() } }
        .distinctBy { it.lowercase() }
        .sortedWith(String.CASE_INSENSITIVE_ORDER)
}

/**
 * Each list holds the choices for one pinout filter field.
 */
data class PinoutFilterOptions(
    val brands: List<String>,
    val ecuVendors: List<String>,
    val ecuNumbers: List<String>,
    val schemeTypes: List<String>,
    val pinoutTypes: List<String>,
)
