package com.melvivik.writer.lib.citation.model

import android.os.Parcel
import android.os.Parcelable

// #parcelable
class PWCitationJournalDetail : PWCitationJournal, Parcelable {

    /**
     * After unparcelling this is always null, since the parcel constructor never reads it.
     */
    var copyright: PWCopyright? = null // Not written to the parcel
    var pLink: String? = null // The link to the article
    var pdfLink: String? = null // The link of PDF of the article
    var ui: String? = null // The unique identifier for the article
    var ppct: String? = null // The page count of the article
    var abstractOfJournal: String? = null // Abstract of the journal article
    var documentType: String? = null // Type of this journal article
    var ppf: String? = null
    var pubType: String? = null // The publication type
    var isHtml: Boolean = false // Is HTML available for the article
    var isPdf: Boolean = false // Is PDF available for the article
    var htmlContent: String? = null // HTML content of the article

    var subjectTerms: List<String>? = null // List of subject terms for the article
    var geographicalTerms: List<String>? = null // List of geographical terms for the article
    var abodyTitle: String? = null
    var issn: String? = null // The ISSN for the article

    constructor() : super()

    // #region - #parcelable
    protected constructor(parcel: Parcel) : super(parcel) {
        // Reads must match writeToParcel in order and type, after super(parcel) has taken the base
        // fields; one mismatch shifts every later value.
        pLink = parcel.readString()
        pdfLink = parcel.readString()
        ui = parcel.readString()
        ppct = parcel.readString()
        abstractOfJournal = parcel.readString()
        documentType = parcel.readString()
        ppf = parcel.readString()
        pubType = parcel.readString()
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        isHtml = parcel.readByte() != 0.toByte()
        isPdf = parcel.readByte() != 0.toByte()
        htmlContent = parcel.readString()

        // A list written as null reads back as null, so missing term lists stay null instead of
        // becoming empty.
        subjectTerms = parcel.createStringArrayList()
        geographicalTerms = parcel.createStringArrayList()
        abodyTitle = parcel.readString()
        issn = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Base fields go first because the parcel constructor reads them through super(parcel)
        // before these.
        super.writeToParcel(dest, flags)
        dest.writeString(pLink)
        dest.writeString(pdfLink)
        dest.writeString(ui)
        dest.writeString(ppct)
        dest.writeString(abstractOfJournal)
        dest.writeString(documentType)
        dest.writeString(ppf)
        dest.writeString(pubType)
        dest.writeByte((if (isHtml) 1 else 0).toByte())
        dest.writeByte((if (isPdf) 1 else 0).toByte())
        dest.writeString(htmlContent)

        dest.writeStringList(subjectTerms)
        dest.writeStringList(geographicalTerms)
        dest.writeString(abodyTitle)
        dest.writeString(issn)
    }
    // endregion

    companion object CREATOR : Parcelable.Creator<PWCitationJournalDetail> {
        override fun createFromParcel(parcel: Parcel): PWCitationJournalDetail {
            return PWCitationJournalDetail(parcel)
        }

        override fun newArray(size: Int): Array<PWCitationJournalDetail?> {
            return arrayOfNulls(size)
        }
    }
}
