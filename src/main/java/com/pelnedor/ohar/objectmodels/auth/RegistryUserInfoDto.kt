/*
 * Holds a user profile that Gson parses from JSON. It accepts Pascal, camel and lower case key
 * spellings, so one class can read payloads that name the fields differently. When the object is
 * written back, each field uses its Pascal value name.
 */
package com.pelnedor.ohar.objectmodels.auth

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so any key that is absent from the payload stays null.
 */
data class RegistryUserInfoDto(
    @SerializedName(alternate = ["displayName", "Name", "name"], value = "DisplayName")
    val displayName: String?,

    // Логин
    @SerializedName(alternate = ["userName", "Username", "username", "Login", "login"], value = "UserName")
    val userName: String?,

    // Email
    @SerializedName(alternate = ["email"], value = "Email")
    val email: String?,

    @SerializedName(alternate = ["firstName"], value = "FirstName")
    val firstName: String?,

    @SerializedName(alternate = ["middleName"], value = "MiddleName")
    val middleName: String?,

    @SerializedName(alternate = ["lastName"], value = "LastName")
    val lastName: String?,

    @SerializedName(alternate = ["companyName"], value = "CompanyName")
    val companyName: String?,

    @SerializedName(alternate = ["companyPhone"], value = "CompanyPhone")
    val companyPhone: String?,
)
