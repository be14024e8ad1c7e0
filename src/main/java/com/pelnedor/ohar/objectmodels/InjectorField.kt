/*
 * Describes one data field of an injector as Gson maps it from JSON, accepting both camelCase and
 * PascalCase keys.
 */
package com.pelnedor.ohar.objectmodels

import com.google.gson.annotations.SerializedName

data class InjectorField(
    @SerializedName(value = "index", alternate = ["Index"]) val index: Int,
    @SerializedName(value = "title", alternate = ["Title"]) val title: String,
    @SerializedName(value = "dataText", alternate = ["DataText"]) val dataText: String,
    @SerializedName(value = "imageUrl", alternate = ["ImageUrl"]) val imageUrl: String?,
    @SerializedName(value = "isInStock", alternate = ["IsInStock"]) val isInStock: Boolean,
    @SerializedName(value = "dataFieldId", alternate = ["DataFieldId"]) val dataFieldId: String? = null,
    @SerializedName(value = "proposedChangesCount", alternate = ["ProposedChangesCount"]) val proposedChangesCount: Int = 0,
    @SerializedName(value = "proposedChangeData", alternate = ["ProposedChangeData"]) val proposedChangeData: String? = null
)
