package com.pelnedor.ohar.objectmodels.firmwares

import com.google.gson.annotations.SerializedName

// Если вернёшь словари фильтров — опционально можно заполнить
data class OscillogramLookupsDto(
    @SerializedName(value = "brands", alternate = ["Brands"]) val brands: List<String>? = null,
    @SerializedName(value = "models", alternate = ["Models"]) val models: List<String>? = null,
    @SerializedName(value = "engines", alternate = ["Engines"]) val engines: List<String>? = null,
    @SerializedName(value = "ecuNumbers", alternate = ["EcuNumbers"]) val ecuNumbers: List<String>? = null,
)
