/*
 * Holds one injector's identity, its type, an optional image URL and its list of fields.
 */
package com.pelnedor.ohar.objectmodels

data class InjectorData(
    val producer: String,
    val number: String,
    val type: String,
    val typeImageUrl: String?,
    val fields: List<InjectorField>
)
