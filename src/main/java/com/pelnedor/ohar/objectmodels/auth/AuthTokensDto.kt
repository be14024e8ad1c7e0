/*
 * Holds an access and refresh token pair, read from JSON keys in either PascalCase or camelCase.
 */
package com.pelnedor.ohar.objectmodels.auth

import com.google.gson.annotations.SerializedName

data class AuthTokensDto(
    @SerializedName(value = "AccessToken", alternate = ["accessToken"])
    val accessToken: String?,
    @SerializedName(value = "RefreshToken", alternate = ["refreshToken"])
    val refreshToken: String?
)
