/*
 * Lists the kinds of writing a project can be, each keyed by the string Gson uses in JSON, which
 * toString also returns. The keys are short forms such as CandC rather than the constant names.
 */
package com.melvivik.writer.lib.projects.model.project

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

enum class PWProjectType (val key: String) : Parcelable {
    @SerializedName("research")
    RESEARCH("research"),

    @SerializedName("narrative")
    PERSONAL_NARRATIVE("narrative"),

    @SerializedName("persuasive")
    PERSUASIVE("persuasive"),

    @SerializedName("CandC")
    COMPARISON_AND_CONTRAST("CandC"),

    @SerializedName("descriptive")
    DESCRIPTIVE("descriptive"),

    @SerializedName("process")
    PROCESS("process"),

    @SerializedName("blog")
    BLOG_POST("blog"),

    @SerializedName("creative")
    CREATIVE("creative"),

    @SerializedName("email")
    EMAIL("email"),

    @SerializedName("professional")
    PROFESSIONAL("professional"),

    @SerializedName("technical")
    TECHNICAL("technical"),

    @SerializedName("other")
    OTHER("other");

    override fun toString() = key

    override fun describeContents() = 0

    /**
     * The ordinal is the parcel form, so the order of the constants must stay fixed for parcels to
     * read back as the same type.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(this.ordinal)

    companion object CREATOR : Parcelable.Creator<PWProjectType> {
        // An out-of-range int from the parcel makes the values() lookup throw
        // ArrayIndexOutOfBoundsException.
        override fun createFromParcel(source: Parcel): PWProjectType = PWProjectType.values()[source.readInt()]
        override fun newArray(size: Int): Array<PWProjectType?> = arrayOfNulls(size)
    }
}
