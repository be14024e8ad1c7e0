/*
 * Holds six optional pinout filter values, each defaulting to null, so callers set only those they
 * need.
 */
package com.pelnedor.ohar.objectmodels.firmwares

data class PinoutFilters(
    val brand: String? = null,
    val ecuVendor: String? = null,
    val schemeType: String? = null,
    val ecuNumber: String? = null,
    val pinoutType: String? = null,
    val search: String? = null
)
