/*
 * Holds database access details for a publication: the database, the service, and a day, month and
 * year.
 */
package com.melvivik.writer.lib.citation.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PubDatabase {

    /**
     * Each serialized name matches its property, so renaming a property in Kotlin keeps the JSON
     * key the same.
     */
    @Expose
    @SerializedName("day")
    var day: Int? = null

    @Expose
    @SerializedName("db")
    var db: String? = null

    /**
     * day, month and year are nullable Ints, so a missing part stays null instead of becoming
     * zero.
     */
    @Expose
    @SerializedName("month")
    var month: Int? = null

    @Expose
    @SerializedName("service")
    var service: String? = null

    @Expose
    @SerializedName("year")
    var year: Int? = null
}
