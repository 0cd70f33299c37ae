/*
 * Groups saved citations by kind into separate wrapper types, each holding one list of its model.
 */
package com.melvivik.writer.lib.citation.model.response

import com.melvivik.writer.lib.citation.model.PWCitationBook
import com.melvivik.writer.lib.citation.model.PWCitationChapter
import com.melvivik.writer.lib.citation.model.PWCitationJournal
import com.melvivik.writer.lib.citation.model.PWCitationMusicalRecording
import com.melvivik.writer.lib.citation.model.PWCitationWebsite

/**
 * The outer class has no members of its own and only namespaces the five wrappers.
 */
class PWCitationResponse {
    /**
     * Each wrapper takes a non-null list through its constructor; an empty result is an empty
     * list, not null.
     */
    class CitationBooksResponse(
            var citationBooks: List<PWCitationBook>)

    class CitationChaptersResponse(
            var citationChapters: List<PWCitationChapter>)

    class CitationJournalsResponse(
            var citationJournals: List<PWCitationJournal>)

    class CitationMusicalRecordingsResponse(
            var citationMusicalRecordings: List<PWCitationMusicalRecording>)

    class CitationWebsiteResponse(
            var citationWebsites: List<PWCitationWebsite>)
}
