package com.pelnedor.ohar.objectmodels

import com.google.gson.annotations.SerializedName

/**
 * Defaults hold only when Kotlin builds the object. Under Gson a missing "items" key can leave the
 * list null, and missing counts become zero.
 */
data class SparePartsPageDto(
    @SerializedName(value = "items", alternate = ["Items"])
    val items: List<SparePart> = emptyList(),

    @SerializedName(value = "totalCount", alternate = ["TotalCount"])
    val totalCount: Int = 0,

    @SerializedName(value = "skip", alternate = ["Skip"])
    val skip: Int = 0,

    @SerializedName(value = "take", alternate = ["Take"])
    val take: Int = 0
)
