/*
 * JSON body pairing a phone number with an auth code under PascalCase keys.
 */
package com.pelnedor.ohar.objectmodels.auth

import com.google.gson.annotations.SerializedName

data class PhoneAuthCodeVerificationDto(
    @SerializedName("PhoneNumber")
    val phoneNumber: String,
    @SerializedName("Code")
    val code: String
)
