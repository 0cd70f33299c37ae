/*
 * Carries the list of journal details from an EBSCO search so it can be passed between Android
 * components as a Parcelable. writeToParcel writes the list with writeTypedList, and the Parcel
 * constructor reads it back with createTypedArrayList using PWCitationJournalDetail.CREATOR, so
 * the two sides must stay in the same order and type.
 */
package com.melvivik.writer.lib.citation.model.ebsco

import android.os.Parcel
import android.os.Parcelable

import com.melvivik.writer.lib.citation.model.PWCitationJournalDetail

class PWEBSCOSearchResponse : Parcelable {
    /**
     * This can be null after unparceling if a null list was written.
     */
    var journals: List<PWCitationJournalDetail>?

    constructor(journals: List<PWCitationJournalDetail>) {
        this.journals = journals
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(journals)
    }

    protected constructor(`in`: Parcel) {
        journals = `in`.createTypedArrayList(PWCitationJournalDetail.CREATOR)
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<PWEBSCOSearchResponse> = object : Parcelable.Creator<PWEBSCOSearchResponse> {
            override fun createFromParcel(source: Parcel): PWEBSCOSearchResponse {
                return PWEBSCOSearchResponse(source)
            }

            override fun newArray(size: Int): Array<PWEBSCOSearchResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
