/*
 * Lists the sort orders a search can ask for. Gson writes each one as its @SerializedName code.
 * fromKey looks a value up by its readable key, ignoring case. Parceling writes only the ordinal.
 */
package com.melvivik.writer.lib.citation.model.ebsco

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

enum class PWSearchSortBy(val key: String) : Parcelable {
    @Expose @SerializedName("relevance") RELEVANCE("Relevance"),
    @Expose @SerializedName("date") DATE_DESCENDING("Date Descending"),
    @Expose @SerializedName("date2") DATE_ASCENDING("Date Ascending"),
    @Expose @SerializedName("author") AUTHOR("Author"),
    @Expose @SerializedName("source") SOURCE("Source");

    companion object {
        /**
         * This returns null when nothing matches, unlike the other two enums, so callers must
         * handle null. For example, "date descending" gives DATE_DESCENDING, but "date" gives null
         * because serialized codes are not compared.
         */
        fun fromKey(key: String): PWSearchSortBy? {
            for (searchOperator in PWSearchSortBy.values()) {
                if (searchOperator.key.equals(key, ignoreCase = true)) {
                    return searchOperator
                }
            }

            return null
        }

        @JvmField val CREATOR = object : Parcelable.Creator<PWSearchSortBy> {
            // Decoding depends on the constant order at the time the value was written.
            override fun createFromParcel(`in`: Parcel) = PWSearchSortBy.values()[`in`.readInt()]
            override fun newArray(size: Int) = arrayOfNulls<PWSearchSortBy>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(ordinal)
}
