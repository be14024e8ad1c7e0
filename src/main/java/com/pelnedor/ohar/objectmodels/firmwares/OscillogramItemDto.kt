/*
 * Models one oscillogram entry that Gson reads from JSON. It holds the vehicle identifiers,
 * description, rating and attached images, and each image is parsed through the nested firmware
 * image class.
 */
package com.pelnedor.ohar.objectmodels.firmwares

import com.google.gson.annotations.SerializedName

/**
 * If a payload holds both spellings of a key, Gson keeps the value it reads last; only id is typed
 * non-null.
 */
data class OscillogramItemDto(
    // Пошли варианты: сервер может вернуть Pascal или camelCase — поддержим оба
    @SerializedName(value = "id", alternate = ["Id"]) val id: String,
    @SerializedName(value = "brand", alternate = ["Brand"]) val brand: String?,
    @SerializedName(value = "model", alternate = ["Model"]) val model: String?,
    @SerializedName(value = "engine", alternate = ["Engine"]) val engine: String?,
    @SerializedName(value = "ecuNumber", alternate = ["EcuNumber"]) val ecuNumber: String?,
    @SerializedName(value = "description", alternate = ["Description"]) val description: String?,
    @SerializedName(value = "rating", alternate = ["Rating"]) val rating: Int?,
    @SerializedName(value = "images", alternate = ["Images"]) val images: List<FirmwareImageDto>? = null
)
