/*
 * Describes one pinout record as parsed by Gson. Each property accepts its JSON key either in
 * lower camel case or with a capitalised first letter, through the alternate names.
 */
package com.pelnedor.ohar.objectmodels.firmwares

import com.google.gson.annotations.SerializedName

data class PinoutItemDto(
    @SerializedName("id", alternate = ["Id"]) val id: String,
    @SerializedName("brand", alternate = ["Brand"]) val brand: String?,
    @SerializedName("ecuVendor", alternate = ["EcuVendor"]) val ecuVendor: String?,
    @SerializedName("schemeType", alternate = ["SchemeType"]) val schemeType: String?,
    @SerializedName("ecuNumber", alternate = ["EcuNumber"]) val ecuNumber: String?,
    @SerializedName("pinoutType", alternate = ["PinoutType"]) val pinoutType: String?,
    @SerializedName("description", alternate = ["Description"]) val description: String?,
    @SerializedName("rating", alternate = ["Rating"]) val rating: Int?,
    @SerializedName("images", alternate = ["Images"]) val images: List<FirmwareImageDto>? = null
)
