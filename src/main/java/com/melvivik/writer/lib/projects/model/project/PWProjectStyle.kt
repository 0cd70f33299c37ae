/*
 * Lists the citation styles a project can use, each with a key that matches its @SerializedName
 * value, so Gson and toString produce the same text. Values are parcelled as their ordinal and
 * read back by indexing values().
 */
package com.melvivik.writer.lib.projects.model.project

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

enum class PWProjectStyle (val key: String) : Parcelable {
    @SerializedName("mla7")
    MLA_7("mla7"),

    @SerializedName("mla8")
    MLA_8("mla8"),

    @SerializedName("apa")
    APA("apa"),

    @SerializedName("apa7")
    APA_7("apa7"),

    @SerializedName("chicagob")
    CHICAGO_TURABIAN("chicagob"),

    @SerializedName("american-sociological-association")
    AMERICAN_SOCIOLOGICAL_ASSOCIATION("american-sociological-association"),

    @SerializedName("harvard-cite-them-right")
    HARVARD("harvard-cite-them-right"),

    @SerializedName("american-chemical-society")
    AMERICAN_CHEMICAL_SOCIETY( "american-chemical-society"),

    @SerializedName("chicago-author-date")
    CHICAGO_AUTHOR_DATE( "chicago-author-date"),

    @SerializedName("council-of-science-editors")
    COUNCIL_OF_SCIENCE_EDITORS( "council-of-science-editors"),

    @SerializedName("american-medical-association")
    AMERICAN_MEDICAL_ASSOCIATION( "american-medical-association");

    override fun toString() = key

    override fun describeContents() = 0

    /**
     * Inserting or reordering constants shifts ordinals, so a parcel written before the change
     * reads back as a different style.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(this.ordinal)

    companion object CREATOR : Parcelable.Creator<PWProjectStyle> {
        // An int outside 0 until values().size throws ArrayIndexOutOfBoundsException instead of
        // returning a style.
        override fun createFromParcel(source: Parcel): PWProjectStyle = PWProjectStyle.values()[source.readInt()]
        override fun newArray(size: Int): Array<PWProjectStyle?> = arrayOfNulls(size)
    }
}
