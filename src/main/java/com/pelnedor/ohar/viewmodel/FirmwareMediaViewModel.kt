package com.pelnedor.ohar.viewmodel

import com.pelnedor.ohar.objectmodels.firmwares.OscillogramFilters
import com.pelnedor.ohar.objectmodels.firmwares.PinoutFilters

/**
 * True when every filter is null or blank, so whitespace-only input counts as no filter.
 */
private fun OscillogramFilters.isEmpty(): Boolean = listOf(
    brand,
    model,
    engine,
    ecuNumber,
    search,
).all { it.isNullOrBlank() }

/**
 * Same rule as for oscillograms: all null or blank means empty.
 */
private fun PinoutFilters.isEmpty(): Boolean = listOf(
    brand,
    ecuVendor,
    schemeType,
    ecuNumber,
    pinoutType,
    search,
).all { it.isNullOrBlank() }
