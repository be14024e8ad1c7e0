/*
 * Models one spare part for Gson: the nine leading fields match only their own JSON names, and the
 * six trailing ones also accept a capitalised key.
 */
package com.pelnedor.ohar.objectmodels

import com.google.gson.annotations.SerializedName

/**
 * Not every parameter has a default, so there is no no-argument constructor, and Gson leaves a
 * missing key null rather than defaulted.
 */
data class SparePart(
    val salesmanId: String?,
    val vendorCode: String,
    val number: String?,
    val name: String,
    val producer: String,
    val price: Int,
    val count: Int,
    val city: String,
    val seller: String,

    @SerializedName(value = "id", alternate = ["Id"])
    val id: String? = null,

    @SerializedName(value = "created", alternate = ["Created"])
    val created: String? = null,

    @SerializedName(value = "modified", alternate = ["Modified"])
    val modified: String? = null,

    @SerializedName(value = "baraCode", alternate = ["BaraCode"])
    val baraCode: String? = null,

    @SerializedName(value = "qrCode", alternate = ["QRCode"])
    val qrCode: String? = null,

    @SerializedName(value = "link", alternate = ["Link"])
    val link: String? = null
)
