/*
 * Parcelable base holding the citation fields that every source type shares, all starting as empty
 * strings and an empty contributor list. writeToParcel and the Parcel constructor are a pair that
 * must keep one order: the strings from url to day, then type and source, then the contributor
 * list. Subclasses call super first in both directions and then append their own fields, so this
 * layout is the start of every subclass parcel.
 */
package com.melvivik.writer.lib.citation.model

import android.os.Parcel
import android.os.Parcelable

/**
 * PWCitationBase - Base object to hold citation items for sending to parse citation module
 */
open class PWCitationBase : Parcelable {
    var url: String = ""
    var title: String = ""
    var publisher: String = ""
    var year: String = ""
    var month: String = ""
    var day: String = ""
    var contributors: List<PWContributor> = ArrayList()
    var type: String = ""
    var source: String = ""

    /**
     * A null string read from the parcel becomes an empty string, so the non-null fields stay
     * valid.
     */
    protected constructor(parcel: Parcel) : this() {
        url = parcel.readString() ?: ""
        title = parcel.readString() ?: ""
        publisher = parcel.readString() ?: ""
        year = parcel.readString() ?: ""
        month = parcel.readString() ?: ""
        day = parcel.readString() ?: ""
        type = parcel.readString() ?: ""
        source = parcel.readString() ?: ""
        // The contributor list is read last because writeToParcel writes it last;
        // PWContributor.CREATOR rebuilds each element.
        contributors = parcel.createTypedArrayList<PWContributor>(PWContributor.CREATOR)
    }

    constructor() {}

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(title)
        dest.writeString(publisher)
        dest.writeString(year)
        dest.writeString(month)
        dest.writeString(day)
        dest.writeString(type)
        dest.writeString(source)
        dest.writeTypedList(contributors)
    }

    /**
     * This creator only builds the base type. A subclass parcel has to go through that subclass's
     * CREATOR so that its extra fields are read.
     */
    companion object CREATOR : Parcelable.Creator<PWCitationBase> {
        override fun createFromParcel(parcel: Parcel): PWCitationBase {
            return PWCitationBase(parcel)
        }

        override fun newArray(size: Int): Array<PWCitationBase?> {
            return arrayOfNulls(size)
        }
    }
}
