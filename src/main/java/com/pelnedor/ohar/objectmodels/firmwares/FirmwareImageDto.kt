/*
 * Describes one image attached to a firmware entry, as Gson reads it with either camelCase or
 * PascalCase keys.
 */
package com.pelnedor.ohar.objectmodels.firmwares

import com.google.gson.annotations.SerializedName

/**
 * When writing, Gson emits the camelCase value names, not the alternates.
 */
data class FirmwareImageDto(
    @SerializedName(value = "id", alternate = ["Id"]) val id: String,
    @SerializedName(value = "sortOrder", alternate = ["SortOrder"]) val sortOrder: Int = 0,
    @SerializedName(value = "fileName", alternate = ["FileName"]) val fileName: String?,
    @SerializedName(value = "url", alternate = ["Url"]) val url: String?,
    @SerializedName(value = "caption", alternate = ["Caption"]) val caption: String?,
)
