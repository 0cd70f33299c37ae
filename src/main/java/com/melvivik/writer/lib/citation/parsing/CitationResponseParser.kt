/*
 * Turns JSON strings from citation lookups into lists of citation model objects, with one parse
 * method for each kind: books, chapters, EBSCO journal details, journals, musical recordings and
 * websites. Each method deserializes with a new Gson into its response type, walks the results,
 * copies fields into a new model per result and appends it. Most text fields pass through orEmpty,
 * so a null there becomes "". Any exception, including from the many non-null assertions, is
 * caught and logged at debug level, and the list built so far is returned, so callers get a
 * partial or empty list instead of an error. The methods share no state and can be called in any
 * order.
 */
package com.melvivik.writer.lib.citation.parsing

import android.util.Log

import com.google.gson.Gson
import com.melvivik.writer.lib.citation.model.PWCitationBook
import com.melvivik.writer.lib.citation.model.PWCitationChapter
import com.melvivik.writer.lib.citation.model.PWCitationJournal
import com.melvivik.writer.lib.citation.model.PWCitationJournalDetail
import com.melvivik.writer.lib.citation.model.PWCitationMusicalRecording
import com.melvivik.writer.lib.citation.model.PWCitationWebsite
import com.melvivik.writer.lib.citation.model.response.book.BooksResponse
import com.melvivik.writer.lib.citation.model.response.book.ChaptersResponse
import com.melvivik.writer.lib.citation.model.response.ebsco.EBSCOResponse
import com.melvivik.writer.lib.citation.model.response.journal.DOI
import com.melvivik.writer.lib.citation.model.response.journal.JournalResponse
import com.melvivik.writer.lib.citation.model.response.music.MusicalRecordingsResponse
import com.melvivik.writer.lib.citation.model.response.website.WebsiteResponse

object CitationResponseParser {

    /**
     * Maps a null string to "". Most string fields copied below go through it, but fields assigned
     * directly (docType, issn, pLink and others) can still be null.
     */
    private fun String?.orEmpty() = this ?: ""

    /**
     * A null or malformed input makes Gson yield null or throw, and reading results then throws,
     * so the catch returns an empty list.
     */
    fun parseBooks(jsonResponse: String?): List<PWCitationBook> {
        var books = ArrayList<PWCitationBook>()
        var book: PWCitationBook

        try {

            val booksResponse = Gson().fromJson(jsonResponse, BooksResponse::class.java)
            // If results is absent, this throws and the method returns an empty list through the
            // catch below.
            val results = booksResponse.results!!

            for (result in results) {
                // Parsing stops at the first result without data
                if (result.data == null) {
                    // Ends the whole parse, not just this result, and later results are dropped
                    // even if they have data. Results [A, B without data, C] give [A].
                    return books
                }

                book = PWCitationBook()

                result.display?.let {
                    book.url = it.titleurl.orEmpty()
                }

                // Without pubNonPeriodical, the title, publisher, year and city keep whatever
                // defaults a new PWCitationBook has.
                if (result.data!!.pubNonPeriodical != null) {
                    book.title = result.data!!.pubNonPeriodical!!.title.orEmpty()
                    book.publisher = result.data!!.pubNonPeriodical!!.publisher.orEmpty()
                    book.year = result.data!!.pubNonPeriodical!!.year.orEmpty()
                    book.city = result.data!!.pubNonPeriodical!!.city.orEmpty()
                }

                book.contributors = result.data!!.contributors ?: ArrayList()
                // A missing pubType throws here before the add, so the current book is lost and
                // the loop ends. If the third result lacks pubType, the caller receives the first
                // two books.
                book.type = result.data!!.pubType!!.main.orEmpty()
                book.source = result.data!!.source.orEmpty()

                books.add(book)
            }
        } catch (e: Exception) {
            // Execution then falls through to the final return, so the partial list is still
            // returned.
            Log.d(
                CitationResponseParser::class.java.simpleName,
                "[getCitationBooks]Exception Occurred:" + e.message
            )
        }

        return books
    }

    /**
     * Follows the same flow and early-stop rule as parseBooks, except that the display block
     * supplies title, publisher and year first.
     */
    fun parseChapters(jsonResponse: String?): List<PWCitationChapter> {
        var chapters = ArrayList<PWCitationChapter>()
        var chapter: PWCitationChapter?

        try {
            val chaptersResponse = Gson().fromJson(jsonResponse, ChaptersResponse::class.java)
            val results = chaptersResponse.results!!

            for (result in results) {
                if (result.data == null) {
                    return chapters
                }

                chapter = PWCitationChapter()
                if (result.display != null) {
                    chapter.url = result.display!!.titleurl.orEmpty()
                }

                // These display values are only fallbacks, because the pubNonPeriodical block
                // below overwrites title, publisher and year when it is present. With a display
                // title "X" and a pubNonPeriodical whose title is null, the title ends up "", not
                // "X".
                result.display?.let {
                    chapter.title = it.title.orEmpty()
                    chapter.publisher = it.publisher.orEmpty()
                    chapter.year = it.year.orEmpty()
                }

                if (result.data!!.pubNonPeriodical != null) {
                    chapter.title = result.data!!.pubNonPeriodical!!.title.orEmpty()
                    chapter.publisher = result.data!!.pubNonPeriodical!!.publisher.orEmpty()
                    chapter.year = result.data!!.pubNonPeriodical!!.year.orEmpty()
                    chapter.city = result.data!!.pubNonPeriodical!!.city.orEmpty()
                }

                chapter.contributors = result.data!!.contributors ?: ArrayList()
                // A missing pubType aborts the parse here, and the chapters already added are
                // returned.
                chapter.type = result.data!!.pubType!!.main.orEmpty()
                chapter.source = result.data!!.source.orEmpty()

                chapters.add(chapter)
            }
        } catch (e: Exception) {
            Log.d(
                CitationResponseParser::class.java.simpleName,
                "[getCitationChapters]Exception Occurred:" + e.message
            )
        }

        return chapters
    }

    /**
     * Unlike the other parsers, a null response or empty items list gives an empty list without
     * throwing. There is also no early stop on missing data: every item is processed until one
     * throws.
     */
    fun parseEbscoJournalDetails(jsonResponse: String?): List<PWCitationJournalDetail> {
        val ebscoJournalList = ArrayList<PWCitationJournalDetail>()
        var ebscoJournalDetails: PWCitationJournalDetail

        try {
            val ebscoResponse = Gson().fromJson(jsonResponse, EBSCOResponse::class.java)
            // Uses a safe call on ebscoResponse, so a null input string reaches the empty-list
            // return without going through the catch.
            if (ebscoResponse?.items != null && ebscoResponse.items!!.isNotEmpty()) {
                for (item in ebscoResponse.items!!) {
                    ebscoJournalDetails = PWCitationJournalDetail()

                    ebscoJournalDetails.title = item.publication.orEmpty()

                    // Without pubInfo, the publisher, date, volume and issue fields keep the
                    // defaults of a new PWCitationJournalDetail.
                    if (item.pubInfo != null) {
                        ebscoJournalDetails.publisher = item.pubInfo!!.publisher.orEmpty()
                        ebscoJournalDetails.year = item.pubInfo!!.year.orEmpty()
                        ebscoJournalDetails.month = item.pubInfo!!.month.orEmpty()
                        ebscoJournalDetails.day = item.pubInfo!!.day.orEmpty()
                        ebscoJournalDetails.volume = item.pubInfo!!.volume.orEmpty()
                        ebscoJournalDetails.issue = item.pubInfo!!.issue.orEmpty()
                    }

                    if (item.articleInfo != null) {
                        ebscoJournalDetails.journalTitle = item.articleInfo!!.title.orEmpty()
                        ebscoJournalDetails.contributors = item.articleInfo!!.contributors ?: ArrayList()
                        ebscoJournalDetails.type = item.articleInfo!!.pubType.orEmpty()
                        // Both start and end are asserted non-null. If either page number is
                        // missing, the whole parse aborts, and this item and all later ones are
                        // dropped.
                        ebscoJournalDetails.start = item.articleInfo!!.start!!.toString()
                        ebscoJournalDetails.end = item.articleInfo!!.end!!.toString()
                        // Page count is end minus start and is not inclusive. Start 10 and end 25
                        // give "15".
                        ebscoJournalDetails.count =
                            item.articleInfo!!.end!!.toInt().minus(item.articleInfo!!.start!!).toString()
                        ebscoJournalDetails.an = item.articleInfo!!.assertionUI.orEmpty()
                        ebscoJournalDetails.documentType = item.articleInfo!!.docType
                        ebscoJournalDetails.pubType = item.articleInfo!!.pubType
                        // These lists are assigned only when subjectTerms is non-null. Otherwise
                        // the model's term fields keep their defaults.
                        val subject = ArrayList<String>()
                        val geographic = ArrayList<String>()

                        if (item.articleInfo!!.subjectTerms != null) {
                            // Terms of type "unclass" are subject terms, all others geographical
                            item.articleInfo!!.subjectTerms!!.forEach {
                                // A subject term with a null type counts as geographical.
                                val subjectTypeIsUnclassified = it.type.equals("unclass", ignoreCase = true)
                                if (subjectTypeIsUnclassified) {
                                    subject.add(it.term.orEmpty())
                                } else {
                                    geographic.add(it.term.orEmpty())
                                }
                            }

                            ebscoJournalDetails.subjectTerms = subject
                            ebscoJournalDetails.geographicalTerms = geographic
                        }
                    }

                    // Without pubDatabase or jinfo, the database and ISSN fields keep their
                    // defaults. issn is copied as is and may be null.
                    item.pubDatabase?.let {
                        ebscoJournalDetails.pubdatabase = it.db.orEmpty()
                    }

                    item.jinfo?.let {
                        ebscoJournalDetails.issn = it.issn
                    }

                    ebscoJournalDetails.pLink = item.pLink
                    ebscoJournalDetails.pdfLink = item.pdfLink
                    ebscoJournalDetails.abstractOfJournal = item.ebsAbstract
                    ebscoJournalDetails.copyright = null
                    ebscoJournalDetails.htmlContent = item.htmlContent
                    // True only when htmlContent is non-null and not empty. A whitespace-only
                    // string still counts as HTML.
                    ebscoJournalDetails.isHtml =
                        ebscoJournalDetails.htmlContent != null && !ebscoJournalDetails.htmlContent!!.equals(
                            "",
                            ignoreCase = true
                        )
                    // Same test as isHtml, applied to pdfLink.
                    ebscoJournalDetails.isPdf =
                        ebscoJournalDetails.pdfLink != null && !ebscoJournalDetails.pdfLink!!.equals(
                            "",
                            ignoreCase = true
                        )
                    ebscoJournalDetails.abodyTitle = item.title
                    // Source is fixed to "journal" for every item, unlike the other parsers, which
                    // copy it from the response.
                    ebscoJournalDetails.source = "journal"

                    ebscoJournalList.add(ebscoJournalDetails)
                }
            }
        } catch (e: Exception) {
            Log.d(CitationResponseParser::class.java.simpleName, "[getCitationEBSCO]Exception Occurred:" + e.message)
        }

        return ebscoJournalList
    }

    /**
     * Follows the same flow and early-stop rule as parseBooks. It also requires a journal block
     * whenever pubJournal is present, and a doi on every result.
     */
    fun parseJournals(jsonResponse: String?): List<PWCitationJournal> {
        var journals = ArrayList<PWCitationJournal>()
        var journal: PWCitationJournal

        try {
            val journalResponse = Gson().fromJson(jsonResponse, JournalResponse::class.java)
            val results = journalResponse.results!!

            for (result in results) {
                if (result.data == null) {
                    return journals
                }

                journal = PWCitationJournal()
                // The URL depends only on display being present, independent of pubJournal.
                result.display?.let {
                    journal.url = it.titleurl.orEmpty()
                }

                result.display?.let {
                    // The title comes from pubJournal even inside the display block, so a result
                    // with display but no pubJournal gets an empty title.
                    journal.title = result.data!!.pubJournal?.title.orEmpty()
                    // Publisher and year come only from display. No pubJournal field overrides
                    // them.
                    journal.publisher = it.publisher.orEmpty()
                    journal.year = it.year.orEmpty()
                }

                // Month, day, volume, issue, pages and source are set only when pubJournal exists,
                // so source stays at its default otherwise.
                if (result.data!!.pubJournal != null) {
                    journal.month = result.data!!.pubJournal!!.month.orEmpty()
                    journal.day = result.data!!.pubJournal!!.day.orEmpty()
                    // Reads data.journal, not pubJournal. A result with pubJournal but no journal
                    // throws here and ends the parse with the journals collected so far.
                    journal.journalTitle = result.data!!.journal!!.title.orEmpty()
                    journal.volume = result.data!!.pubJournal!!.volume.orEmpty()
                    journal.issue = result.data!!.pubJournal!!.issue.orEmpty()
                    journal.start = result.data!!.pubJournal!!.start.orEmpty()
                    journal.end = result.data!!.pubJournal!!.end.orEmpty()
                    journal.source = result.data!!.source.orEmpty()
                }

                journal.contributors = result.data!!.contributors ?: ArrayList()
                journal.type = result.data!!.pubType!!.main.orEmpty()

                // The DOI object only carries the value across. A result without a doi block
                // throws on the assertion, and the current journal is not added.
                val doi = DOI()
                doi.doi = result.data!!.doi!!.doi
                journal.doi = doi.doi.orEmpty()

                journals.add(journal)
            }
        } catch (e: Exception) {
            Log.d(
                CitationResponseParser::class.java.simpleName,
                "[getCitationJournals]Exception Occurred:" + e.message
            )
        }

        return journals
    }

    /**
     * Follows the same flow and early-stop rule as parseBooks, with display fields filled first as
     * fallbacks.
     */
    fun parseMusicalRecordings(jsonResponse: String?): List<PWCitationMusicalRecording> {
        var musicalRecordings = ArrayList<PWCitationMusicalRecording>()
        var recording: PWCitationMusicalRecording

        try {
            val musicalRecordingsResponse = Gson().fromJson(jsonResponse, MusicalRecordingsResponse::class.java)
            val results = musicalRecordingsResponse.results!!

            for (result in results) {
                if (result.data == null) {
                    return musicalRecordings
                }

                recording = PWCitationMusicalRecording()
                if (result.display != null) {
                    recording.url = result.display!!.titleurl.orEmpty()
                }

                // Publisher and year here are final, because the musicalRecording block below
                // overwrites only the title.
                if (result.display != null) {
                    recording.title = result.display!!.title.orEmpty()
                    recording.publisher = result.display!!.publisher.orEmpty()
                    recording.year = result.display!!.year.orEmpty()
                }

                // Producer, production year and record type come only from musicalRecording.
                // Without it, they keep the model defaults.
                if (result.data!!.musicalRecording != null) {
                    recording.title = result.data!!.musicalRecording!!.title.orEmpty()
                    recording.producer = result.data!!.musicalRecording!!.producer.orEmpty()
                    recording.yearProduced = result.data!!.musicalRecording!!.yearProduced.orEmpty()
                    recording.recordType = result.data!!.musicalRecording!!.recType.orEmpty()
                }

                recording.contributors = result.data!!.contributors ?: ArrayList()
                // A missing pubType ends the parse and returns the recordings already added.
                recording.type = result.data!!.pubType!!.main.orEmpty()
                recording.source = result.data!!.source.orEmpty()

                musicalRecordings.add(recording)
            }
        } catch (e: Exception) {
            Log.d(
                CitationResponseParser::class.java.simpleName,
                "[getCitationMusicalRecordings]Exception Occurred:" + e.message
            )
        }

        return musicalRecordings
    }

    /**
     * Produces at most one website, because the response holds a single data object rather than a
     * results list.
     */
    fun parseWebsites(jsonResponse: String?): List<PWCitationWebsite> {
        var websites = ArrayList<PWCitationWebsite>()

        try {
            // A null or malformed input throws here or when status is read, which gives an empty
            // list.
            val websiteResponse = Gson().fromJson(jsonResponse, WebsiteResponse::class.java)
            // The status must equal "ok" exactly and is case-sensitive. Any other status gives an
            // empty list.
            if (websiteResponse.status == "ok") {
                val website = PWCitationWebsite()
                if (websiteResponse.data != null) {
                    if (websiteResponse.data!!.display != null) {
                        website.title = websiteResponse.data!!.display!!.pageTitle.orEmpty()
                    }

                    if (websiteResponse.data!!.data != null) {
                        website.source = websiteResponse.data!!.data!!.source.orEmpty()

                        // Without pubOnline, the dates, institution and URL keep the model
                        // defaults, so a website can have no URL.
                        if (websiteResponse.data!!.data!!.pubOnline != null) {
                            website.year = websiteResponse.data!!.data!!.pubOnline!!.year.orEmpty()
                            website.month = websiteResponse.data!!.data!!.pubOnline!!.month.orEmpty()
                            website.day = websiteResponse.data!!.data!!.pubOnline!!.day.orEmpty()
                            website.inst = websiteResponse.data!!.data!!.pubOnline!!.inst.orEmpty()
                            website.dayAccessed =
                                websiteResponse.data!!.data!!.pubOnline!!.dayAccessed.orEmpty()
                            website.monthAccessed =
                                websiteResponse.data!!.data!!.pubOnline!!.monthAccessed.orEmpty()
                            website.yearAccessed =
                                websiteResponse.data!!.data!!.pubOnline!!.yearAccessed.orEmpty()
                            website.url = websiteResponse.data!!.data!!.pubOnline!!.url.orEmpty()
                        }

                        // Asserts that the website block exists. If it is absent, the exception
                        // skips the add below, and the result is an empty list even though status
                        // was "ok".
                        website.websiteTitle = websiteResponse.data!!.data!!.website!!.title.orEmpty()

                        if (websiteResponse.data!!.data!!.contributors != null) {
                            website.contributors =
                                websiteResponse.data!!.data!!.contributors ?: ArrayList()
                        }

                        // A missing pubType also throws before the add, and the result is an empty
                        // list.
                        website.type = websiteResponse.data!!.data!!.pubType!!.main.orEmpty()
                    }
                }
                // Runs even when data is null, so an "ok" response without data yields one website
                // whose fields are all defaults.
                websites.add(website)
            }
        } catch (e: Exception) {
            Log.d(
                CitationResponseParser::class.java.simpleName,
                "[getCitationWebsites]Exception Occurred:" + e.message
            )
        }

        return websites
    }
}
