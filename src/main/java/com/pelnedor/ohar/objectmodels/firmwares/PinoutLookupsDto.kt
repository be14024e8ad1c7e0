/*
 * Holds five optional string lists named after the pinout attributes, read by Gson from lower or
 * capitalised camel-case keys; an absent list stays null rather than empty.
 */
package com.pelnedor.ohar.objectmodels.firmwares

import com.google.gson.annotations.SerializedName

data class PinoutLookupsDto(
    @SerializedName("brands", alternate = ["Brands"]) val brands: List<String>? = null,
    @SerializedName("ecuVendors", alternate = ["EcuVendors"]) val ecuVendors: List<String>? = null,
    @SerializedName("ecuNumbers", alternate = ["EcuNumbers"]) val ecuNumbers: List<String>? = null,
    @SerializedName("schemeTypes", alternate = ["SchemeTypes"]) val schemeTypes: List<String>? = null,
    @SerializedName("pinoutTypes", alternate = ["PinoutTypes"]) val pinoutTypes: List<String>? = null
)
