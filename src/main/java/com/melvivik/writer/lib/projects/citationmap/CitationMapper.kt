/*
 * Turns a CitationDetails response into a new PWCitationBase. It copies the formatted citation and
 * id, then, if the nested document exists, its fields, skipping any optional section that is null.
 * The mapper keeps no state, and each call builds a fresh object.
 */
package com.melvivik.writer.lib.projects.citationmap

import com.melvivik.writer.lib.projects.model.citation.PWCitationBase
import com.melvivik.writer.lib.projects.model.citation.response.CitationDetails

object CitationMapper {

    /**
     * If the document is null, only citation and id are set, and every other field keeps what a
     * new PWCitationBase already holds.
     */
    fun toCitationBase(citationDetails: CitationDetails): PWCitationBase {
        val citation = PWCitationBase()
        citation.citation = citationDetails.formattedCitation
        citation.id = citationDetails.id

        // Copying the document into a local val lets the null check smart-cast it for all the
        // reads that follow.
        val document = citationDetails.document
        if (document != null) {
            citation.revisionId = document.revId
            citation.source = document.source
            citation.style = document.style
            citation.listId = document.listId
            citation.date = document.date
            citation.type = document.type

            // Null sections are skipped rather than assigned, so a field keeps the value the new
            // PWCitationBase started with instead of being set to null.
            if (document.contributors != null) {
                citation.contributors = document.contributors
            }

            if (document.webSite != null) {
                citation.webSite = document.webSite
            }

            if (document.pubOnLine != null) {
                citation.pubOnLine = document.pubOnLine
            }

            if (document.pubType != null) {
                citation.pubType = document.pubType
            }

            if (document.pubNonPeriodical != null) {
                citation.pubNonPeriodical = document.pubNonPeriodical
            }

            if (document.issn != null) {
                citation.issn = document.issn
            }

            if (document.pubJournal != null) {
                citation.pubJournal = document.pubJournal
            }

            if (document.doi != null) {
                citation.doi = document.doi
            }

            if (document.other != null) {
                citation.other = document.other
            }

            if (document.autoCite != null) {
                citation.autoCite = document.autoCite
            }

            if (document.musicalRecording != null) {
                citation.musicalRecording = document.musicalRecording
            }
        }

        return citation
    }
}
