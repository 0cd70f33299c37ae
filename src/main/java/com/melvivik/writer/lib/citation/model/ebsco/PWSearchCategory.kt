/*
 * Lists the fields a search term can be limited to. Each constant has a readable key plus the code
 * that Gson writes for it through @SerializedName. fromKey matches on the readable key, ignoring
 * case, and falls back to NONE for unknown text. Parceling stores only the ordinal, so reordering
 * or inserting constants changes what parcels that were already written decode to.
 */
package com.melvivik.writer.lib.citation.model.ebsco

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

enum class PWSearchCategory(val key: String) : Parcelable {
    /**
     * The request builder turns NONE into null, so it is never sent as a category.
     */
    @Expose @SerializedName("none") NONE("None"),
    @Expose @SerializedName("TX") ALL_TEXT("All text"),
    @Expose @SerializedName("AU") AUTHOR("Author"),
    @Expose @SerializedName("TI") TITLE("Title"),
    @Expose @SerializedName("SU") SUBJECT_TERMS("Subject terms"),
    @Expose @SerializedName("GE") GEOGRAPHIC_TERMS("Geographic terms"),
    @Expose @SerializedName("AB") ABSTRACT("Abstract or author-supplied"),
    @Expose @SerializedName("IS") ISSN("ISSN"),
    @Expose @SerializedName("IB") ISBN("ISBN"),
    @Expose @SerializedName("SO") JOURNAL_NAME("Journal name"),
    @Expose @SerializedName("AN") ACCESSION_NUMBER("An Accession Number");

    companion object {
        /**
         * For example, "author" and "AUTHOR" both give AUTHOR. The code "AU" gives NONE, because
         * only the readable key is compared.
         */
        fun fromKey(key: String): PWSearchCategory {
            for (searchCategory in PWSearchCategory.values()) {
                if (searchCategory.key.equals(key, ignoreCase = true)) {
                    return searchCategory
                }
            }

            return NONE
        }

        @JvmField val CREATOR = object : Parcelable.Creator<PWSearchCategory> {
            // An index outside the constants, such as one written by a different ordering, throws
            // instead of returning a value.
            override fun createFromParcel(`in`: Parcel) = PWSearchCategory.values()[`in`.readInt()]
            override fun newArray(size: Int) = arrayOfNulls<PWSearchCategory>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(ordinal)
}
