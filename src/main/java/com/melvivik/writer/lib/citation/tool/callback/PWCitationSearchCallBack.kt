package com.melvivik.writer.lib.citation.tool.callback

import com.melvivik.writer.lib.citation.model.response.PWCitationResponse
import com.melvivik.writer.lib.core.net.PWErrorEvent

/**
 * The callback interface for citation search results
 */
interface PWCitationSearchCallBack {
    /**
     * Callback function triggered when a website search is successful
     * @param websiteResponse searched websites
     */
    fun onWebsiteSearchSuccess(websiteResponse: PWCitationResponse.CitationWebsiteResponse)

    /**
     * Callback function triggered when a book search is successful
     * @param booksResponse searched books
     */
    fun onBookSearchSuccess(booksResponse: PWCitationResponse.CitationBooksResponse)

    /**
     * Callback function triggered when a chapter search is successful
     * @param chaptersResponse searched chapters
     */
    fun onChapterSearchSuccess(chaptersResponse: PWCitationResponse.CitationChaptersResponse)

    /**
     * Callback function triggered when a journal search is successful
     * @param journalsResponse searched journals
     */
    fun onJournalSearchSuccess(journalsResponse: PWCitationResponse.CitationJournalsResponse)

    /**
     * Callback function triggered when a musical recording search is successful
     * @param musicalRecordingsResponse searched musical recordings
     */
    fun onMusicalRecordingSearchSuccess(musicalRecordingsResponse: PWCitationResponse.CitationMusicalRecordingsResponse)

    /**
     * Callback function triggered if there is any error while citation search
     * @param errorEvent error occurred
     */
    fun onCitationSearchError(errorEvent: PWErrorEvent)
}
