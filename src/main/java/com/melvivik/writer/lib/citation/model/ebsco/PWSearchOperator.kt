/*
 * Lists the operators that join the primary and secondary search terms. Gson writes each one as
 * its @SerializedName value. fromKey matches the readable key while ignoring case, and unmatched
 * text becomes AND. Values are parceled by ordinal, so the constant order must not change while
 * parcels are in use.
 */
package com.melvivik.writer.lib.citation.model.ebsco

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

enum class PWSearchOperator(val key: String) : Parcelable {
    @Expose @SerializedName("AND") AND("And"),
    @Expose @SerializedName("OR") OR("Or"),
    @Expose @SerializedName("NOT") NOT("Not");

    companion object {
        /**
         * For example, "not" gives NOT, while "xor" or an empty string gives AND.
         */
        fun fromKey(key: String): PWSearchOperator {
            for (searchOperator in PWSearchOperator.values()) {
                if (searchOperator.key.equals(key, ignoreCase = true)) {
                    return searchOperator
                }
            }

            return AND
        }

        @JvmField val CREATOR = object : Parcelable.Creator<PWSearchOperator> {
            override fun createFromParcel(`in`: Parcel) = PWSearchOperator.values()[`in`.readInt()]
            override fun newArray(size: Int) = arrayOfNulls<PWSearchOperator>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(ordinal)
}
