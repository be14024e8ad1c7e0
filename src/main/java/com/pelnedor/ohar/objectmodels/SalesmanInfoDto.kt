package com.pelnedor.ohar.objectmodels

/**
 * Public information about a salesman (getSalesmanPublicInfo); any key may be absent, so every
 * field is nullable.
 */
data class SalesmanInfoDto(
    val id: String?,
    val name: String?,
    val city: String?,
    val address: String?,
    val phone: String?,
    val email: String?
)
