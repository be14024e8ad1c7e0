/*
 * Pairs an injector data field id with the change text; Gson writes camelCase keys and also reads
 * PascalCase ones.
 */
package com.pelnedor.ohar.objectmodels.injectorchanges

import com.google.gson.annotations.SerializedName

data class CreatedProposedChangeDto(
    @SerializedName(value = "injectorDataFieldId", alternate = ["InjectorDataFieldId"])
    val injectorDataFieldId: String,

    @SerializedName(value = "changes", alternate = ["Changes"])
    val changes: String
)
