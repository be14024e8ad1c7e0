/*
 * Holds one proposed change for an injector data field, with its like and dislike counts, the
 * caller's own vote and whether the caller owns it. Gson reads each key in camelCase or PascalCase
 * and writes camelCase.
 */
package com.pelnedor.ohar.objectmodels.injectorchanges

import com.google.gson.annotations.SerializedName

/**
 * Only likes, dislikes, userVote and isOwner have defaults, so code that builds this directly must
 * pass id, injectorDataFieldId, changeData and changeState.
 */
data class ProposedChangeDto(
    @SerializedName(value = "id", alternate = ["Id"])
    val id: String,

    @SerializedName(value = "injectorDataFieldId", alternate = ["InjectorDataFieldId"])
    val injectorDataFieldId: String,

    @SerializedName(value = "changeData", alternate = ["ChangeData"])
    val changeData: String?, // The server may send null

    @SerializedName(value = "changeState", alternate = ["ChangeState"])
    val changeState: String?,

    @SerializedName(value = "likes", alternate = ["Likes"])
    val likes: Int = 0,

    @SerializedName(value = "dislikes", alternate = ["Dislikes"])
    val dislikes: Int = 0,

    @SerializedName(value = "userVote", alternate = ["UserVote"])
    val userVote: Boolean? = null,

    @SerializedName(value = "isOwner", alternate = ["IsOwner"])
    val isOwner: Boolean = false
)
