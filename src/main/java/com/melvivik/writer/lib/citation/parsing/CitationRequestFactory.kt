/*
 * Converts a filled-in citation model into a GenerateCitationRequest for the chosen style. Each
 * method copies model fields into request-side pieces (PubType, a publication object and, where
 * needed, Journal, Website, DOI or PubDatabase). It then passes these parts and the contributors
 * to GenerateCitationRequest.Builder, keyed by the model's source and the style string, and calls
 * build. The style string also changes the content: mla8 drops the city for books and chapters,
 * and every style except apa stamps websites with today's access date. No field is checked here;
 * empty fields pass through as empty strings.
 */
package com.melvivik.writer.lib.citation.parsing

import com.melvivik.writer.lib.citation.model.PWCitationBook
import com.melvivik.writer.lib.citation.model.PWCitationChapter
import com.melvivik.writer.lib.citation.model.PWCitationJournal
import com.melvivik.writer.lib.citation.model.PWCitationMusicalRecording
import com.melvivik.writer.lib.citation.model.PWCitationWebsite
import com.melvivik.writer.lib.citation.model.generate.GenerateCitationRequest
import com.melvivik.writer.lib.citation.model.response.PubDatabase
import com.melvivik.writer.lib.citation.model.response.PubType
import com.melvivik.writer.lib.citation.model.response.book.PubNonPeriodical
import com.melvivik.writer.lib.citation.model.response.journal.DOI
import com.melvivik.writer.lib.citation.model.response.journal.Journal
import com.melvivik.writer.lib.citation.model.response.journal.PublicationJournal
import com.melvivik.writer.lib.citation.model.response.music.MusicalRecording
import com.melvivik.writer.lib.citation.model.response.website.PubOnline
import com.melvivik.writer.lib.citation.model.response.website.Website

import java.util.Calendar
import java.util.Locale

/**
 * Holds no state; each call builds fresh objects, so no setup or call order is needed.
 */
object CitationRequestFactory {

    /**
     * createBookRequest
     *
     * @param citationStyle
     * -- citation style requested
     * @param citationBook
     * -- PWCitationBook object containing all book info
     * @return
     * -- GenerateCitationRequest object
     */
    fun createBookRequest(citationStyle: String, citationBook: PWCitationBook): GenerateCitationRequest {
        // The model's type string becomes PubType.main; books and chapters set no suffix.
        val pubType = PubType()
        pubType.main = citationBook.type
        val pubNonPeriodical = PubNonPeriodical()
        pubNonPeriodical.title = citationBook.title
        pubNonPeriodical.year = citationBook.year
        pubNonPeriodical.publisher = citationBook.publisher
        // The match is exact and case-sensitive: only the style string mla8 blanks the city, so a
        // style passed as MLA8 keeps it.
        pubNonPeriodical.city = if ("mla8" != citationStyle) citationBook.city else ""
        val contributors = citationBook.contributors
        val citationSource = citationBook.source
        // The source and the style both go to the Builder; setBookObject and build then assemble
        // the request from the three parts.
        return GenerateCitationRequest.Builder(citationSource, citationStyle)
                .setBookObject(
                        contributors,
                        pubNonPeriodical,
                        pubType)
                .build()
    }

    /**
     * createChapterRequest
     *
     * @param citationStyle
     * -- citation style requested
     * @param citationChapter
     * -- PWCitationChapter object containing all chapter info
     * @return
     * -- GenerateCitationRequest object
     */
    fun createChapterRequest(citationStyle: String, citationChapter: PWCitationChapter): GenerateCitationRequest {
        // This mirrors createBookRequest field for field, including the mla8 city rule; the only
        // difference is that the parts go to setChapterObject.
        val pubType = PubType()
        pubType.main = citationChapter.type
        val pubNonPeriodical = PubNonPeriodical()
        pubNonPeriodical.title = citationChapter.title
        pubNonPeriodical.year = citationChapter.year
        pubNonPeriodical.publisher = citationChapter.publisher
        pubNonPeriodical.city = if ("mla8" != citationStyle) citationChapter.city else ""
        val contributors = citationChapter.contributors
        val citationSource = citationChapter.source
        return GenerateCitationRequest.Builder(citationSource, citationStyle)
                .setChapterObject(
                        contributors,
                        pubNonPeriodical,
                        pubType)
                .build()
    }

    /**
     * createJournalRequest
     *
     * @param citationStyle
     * -- citation style requested
     * @param citationJournal
     * -- PWCitationJournal object containing all journal info
     * @return
     * -- GenerateCitationRequest object
     */
    fun createJournalRequest(citationStyle: String, citationJournal: PWCitationJournal): GenerateCitationRequest {
        // journalTitle fills the Journal object, while title fills the article-level
        // PublicationJournal, so swapping the two would exchange the journal name and the article
        // name.
        val journal = Journal()
        journal.title = citationJournal.journalTitle
        val pubType = PubType()
        pubType.main = citationJournal.type
        // Journals are the only type here that set a PubType suffix, and it comes from typeSuffix.
        pubType.suffix = citationJournal.typeSuffix
        // The database name comes from pubdatabase and is wrapped in its own PubDatabase object.
        val pubDatabase = PubDatabase()
        pubDatabase.db = citationJournal.pubdatabase
        val publicationJournal = PublicationJournal()
        publicationJournal.title = citationJournal.title
        publicationJournal.volume = citationJournal.volume
        publicationJournal.issue = citationJournal.issue
        publicationJournal.year = citationJournal.year
        // Month and day are set to empty whatever the model holds, so a journal request dates the
        // article by its year only.
        publicationJournal.month = ""
        publicationJournal.day = ""
        publicationJournal.start = citationJournal.start
        publicationJournal.end = citationJournal.end
        // The DOI travels in its own object, and the model's count and an are not copied into any
        // part of the request.
        val doi = DOI()
        doi.doi = citationJournal.doi
        val contributors = citationJournal.contributors
        val citationSource = citationJournal.source
        return GenerateCitationRequest.Builder(citationSource, citationStyle)
                .setJournalObject(
                        contributors,
                        journal,
                        pubType,
                        pubDatabase,
                        publicationJournal,
                        doi)
                .build()
    }

    /**
     * createMusicalRecordingRequest
     *
     * @param citationStyle
     * -- citation style requested
     * @param citationMusicalRecording
     * -- PWCitationMusicalRecording object containing all musical recording info
     * @return
     * -- GenerateCitationRequest object
     */
    fun createMusicalRecordingRequest(citationStyle: String, citationMusicalRecording: PWCitationMusicalRecording): GenerateCitationRequest {
        // The recording is dated only by yearProduced from its own model; the base year, month and
        // day are not read.
        val pubType = PubType()
        pubType.main = citationMusicalRecording.type
        val musicalRecording = MusicalRecording()
        musicalRecording.producer = citationMusicalRecording.producer
        musicalRecording.recType = citationMusicalRecording.recordType
        musicalRecording.title = citationMusicalRecording.title
        musicalRecording.yearProduced = citationMusicalRecording.yearProduced
        val contributors = citationMusicalRecording.contributors
        val citationSource = citationMusicalRecording.source

        return GenerateCitationRequest.Builder(citationSource, citationStyle)
                .setMusicalRecordingObject(
                        contributors,
                        musicalRecording,
                        pubType)
                .build()
    }

    /**
     * createWebsiteRequest
     *
     * @param citationStyle
     * -- citation style requested
     * @param citationWebsite
     * -- PWCitationWebsite object containing all website info
     * @return
     * -- GenerateCitationRequest object
     */
    fun createWebsiteRequest(citationStyle: String, citationWebsite: PWCitationWebsite): GenerateCitationRequest {
        val pubType = PubType()
        pubType.main = citationWebsite.type
        val pubOnline = PubOnline()
        pubOnline.title = citationWebsite.title
        pubOnline.day = citationWebsite.day
        pubOnline.month = citationWebsite.month
        pubOnline.year = citationWebsite.year
        pubOnline.inst = citationWebsite.inst
        // The access date is added for every style except apa. The match is exact, so a style
        // passed as APA still gets an access date.
        if ("apa" != citationStyle) {
            // Calendar.getInstance uses the current moment in the device's default time zone, so
            // the access date depends on when and where the request is built.
            val calendar = Calendar.getInstance()
            // Calendar.DATE is the day of the month, written without padding; for example, the 7th
            // becomes 7.
            pubOnline.dayAccessed = calendar.get(Calendar.DATE).toString()
            // The month name is taken in US English and lowercased, so March becomes march
            // whatever the device language is.
            pubOnline.monthAccessed = calendar
                    .getDisplayName(
                            Calendar.MONTH,
                            Calendar.LONG,
                            Locale.US)
                    .toLowerCase()
            pubOnline.yearAccessed = calendar.get(Calendar.YEAR).toString()
        }
        pubOnline.url = citationWebsite.url
        // websiteTitle names the site in Website, while title above names the page in PubOnline.
        val website = Website()
        website.title = citationWebsite.websiteTitle
        val contributors = citationWebsite.contributors
        val citationSource = citationWebsite.source
        return GenerateCitationRequest.Builder(citationSource, citationStyle)
                .setWebsiteObject(
                        contributors,
                        website,
                        pubOnline,
                        pubType)
                .build()
    }
}
