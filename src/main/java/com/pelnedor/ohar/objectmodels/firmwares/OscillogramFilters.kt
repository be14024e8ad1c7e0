/*
 * Groups optional oscillogram filters; each defaults to null, so callers name only those they set.
 */
package com.pelnedor.ohar.objectmodels.firmwares

data class OscillogramFilters(
    val brand: String? = null,
    val model: String? = null,
    val engine: String? = null,
    val ecuNumber: String? = null,
    val search: String? = null
)
