package com.melvivik.writer.lib.citation.tool.callback

import com.melvivik.writer.lib.citation.model.response.PWCitationResponse
import com.melvivik.writer.lib.core.net.PWErrorEvent

/**
 * This class defines default implementation of [PWCitationSearchCallBack]. The implementation contains empty methods
 * which are to be overridden as needed.
 */
open class PWCitationCallback: PWCitationSearchCallBack {
    /**
     * Every method is empty, so a subclass overrides only the results it needs. Anything not
     * overridden is dropped, including errors; nothing falls back to the bus while a callback is
     * set.
     */
    override fun onWebsiteSearchSuccess(websiteResponse: PWCitationResponse.CitationWebsiteResponse) {}
    override fun onBookSearchSuccess(booksResponse: PWCitationResponse.CitationBooksResponse) {}
    override fun onChapterSearchSuccess(chaptersResponse: PWCitationResponse.CitationChaptersResponse) {}
    override fun onJournalSearchSuccess(journalsResponse: PWCitationResponse.CitationJournalsResponse) {}
    override fun onMusicalRecordingSearchSuccess(musicalRecordingsResponse: PWCitationResponse.CitationMusicalRecordingsResponse) {}
    override fun onCitationSearchError(errorEvent: PWErrorEvent) {}
}
