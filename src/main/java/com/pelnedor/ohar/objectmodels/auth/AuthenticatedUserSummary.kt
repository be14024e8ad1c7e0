/*
 * Carries a signed-in user's phone number with an optional name and balance.
 */
package com.pelnedor.ohar.objectmodels.auth

data class AuthenticatedUserSummary(
    val phoneNumber: String,
    val name: String?,
    val balance: Double?
)
