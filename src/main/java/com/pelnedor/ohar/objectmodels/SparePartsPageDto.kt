package com.pelnedor.ohar.objectmodels

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so the class has a no-argument constructor, which Gson uses: a
 * missing key keeps its default, and only an explicit null leaves "items" null.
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
