/*
 * Represents one citation entry: key, value, selected, status and id strings, the formatted
 * citation text, and the full Document behind it. Gson fills the entry from JSON, where the
 * Document comes from the key doc, and the entry is parcelled so it can pass between Android
 * components.
 */
package com.melvivik.writer.lib.projects.model.citation.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CitationDetails() : Parcelable {
    @Expose
    var key: String? = null
    @Expose
    var value: String? = null
    @Expose
    var selected: String? = null
    @Expose
    var status: String? = null
    @Expose
    var id: String? = null
    @Expose
    @SerializedName("doc")
    var document: Document? = null
    @Expose
    var formattedCitation: String? = null

    // Parcelable Boilerplate.
    protected constructor(source: Parcel): this() {
        key                 = source.readString()
        value               = source.readString()
        selected            = source.readString()
        status              = source.readString()
        id                  = source.readString()
        // The nested Document is read with Document's class loader, which resolves the class name
        // that writeParcelable stored. A document that was null when written comes back as null.
        document            = source.readParcelable(Document::class.java.classLoader)
        formattedCitation   = source.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with (parcel) {
        this.writeString(key)
        this.writeString(value)
        this.writeString(selected)
        this.writeString(status)
        this.writeString(id)
        // flags is passed on so the nested Document is written with the same flags as this object.
        this.writeParcelable(document, flags)
        this.writeString(formattedCitation)
    }

    companion object CREATOR : Parcelable.Creator<CitationDetails> {
        override fun createFromParcel(source: Parcel): CitationDetails {
            return CitationDetails(source)
        }

        override fun newArray(size: Int): Array<CitationDetails?> {
            return arrayOfNulls(size)
        }
    }
}
