/*
 * JSON body requesting an auth code for a phone number, with DeliveryTarget as an integer.
 */
package com.pelnedor.ohar.objectmodels.auth

import com.google.gson.annotations.SerializedName

data class PhoneAuthCodeRequestDto(
    @SerializedName("PhoneNumber")
    val phoneNumber: String,
    @SerializedName("DeliveryTarget")
    val deliveryTarget: Int
)
