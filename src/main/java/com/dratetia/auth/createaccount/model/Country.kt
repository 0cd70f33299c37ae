package com.dratetia.auth.createaccount.model

import com.google.gson.annotations.SerializedName

/**
 * <p>
 * Countries data class
 * </p>
 *
 */
data class Country(
    @SerializedName("text")
    val countryName: String,
    @SerializedName("value")
    val countryCode: String
)
