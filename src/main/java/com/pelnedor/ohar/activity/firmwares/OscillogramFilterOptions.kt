/*
 * Holds the selectable values for the brands, models, engines and ecuNumbers filters.
 */
package com.pelnedor.ohar.activity.firmwares

data class OscillogramFilterOptions(
    val brands: List<String>,
    val models: List<String>,
    val engines: List<String>,
    val ecuNumbers: List<String>,
)
