package com.melvivik.writer.lib.citation.model

import com.google.gson.annotations.Expose

/**
 * Not Parcelable, so PWCitationJournalDetail leaves it out of its parcel.
 */
class PWCopyright {

    @Expose
    var year: String? = null

    @Expose
    var holder: String? = null

    @Expose
    var custom: String? = null

    @Expose
    var flag: String? = null

    @Expose
    var item: String? = null
}
