/*
 * Describes one search-result item as Gson reads it: bibliographic parts under lowercase wire
 * names, plus id, source and type markers. Any key missing from the JSON leaves its property null.
 * Several property types are the same ones the citation request's Builder takes.
 */
package com.melvivik.writer.lib.citation.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melvivik.writer.lib.citation.model.PWContributor
import com.melvivik.writer.lib.citation.model.response.book.PubNonPeriodical
import com.melvivik.writer.lib.citation.model.response.journal.Autocite
import com.melvivik.writer.lib.citation.model.response.journal.DOI
import com.melvivik.writer.lib.citation.model.response.journal.ISSN
import com.melvivik.writer.lib.citation.model.response.journal.Journal
import com.melvivik.writer.lib.citation.model.response.journal.PublicationJournal
import com.melvivik.writer.lib.citation.model.response.music.MusicalRecording

class Data {
    @Expose
    var autocite: Autocite? = null
    @Expose
    var contributors: List<PWContributor>? = null
    /**
     * Read from "datasource". Other has a property read from the same key.
     */
    @Expose
    @SerializedName("datasource")
    var dataSource: String? = null
    @Expose
    var doi: DOI? = null
    @Expose
    var id: String? = null
    @Expose
    var issn: ISSN? = null
    @Expose
    var journal: Journal? = null
    @Expose
    @SerializedName("musicalrecording")
    var musicalRecording: MusicalRecording? = null
    @Expose
    var other: Other? = null
    @Expose
    @SerializedName("pubjournal")
    var pubJournal: PublicationJournal? = null
    @Expose
    @SerializedName("pubnonperiodical")
    var pubNonPeriodical: PubNonPeriodical? = null
    /**
     * pubType is the structured main/suffix object. publicationType below is a separate flat
     * string read from "publication_type".
     */
    @Expose
    @SerializedName("pubtype")
    var pubType: PubType? = null
    @Expose
    @SerializedName("publication_type")
    var publicationType: String? = null
    @Expose
    var source: String? = null
}
