/*
 * Checks that AddCitationToProjectAssembler turns each citation type into a PWAddCitationToProject
 * request. For every type, the request carries the source and data source chosen by type, the
 * default project's id as listId, a pub type and suffix, and the type's own block of fields.
 * Before each test the default project is set from JSON carrying only id p7. cited fills the
 * fields every type shares, and head flattens the shared request fields into one list, so a single
 * assertEquals compares them.
 */
package com.melvivik.writer.base.util.bl

import com.google.gson.Gson
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.lib.citation.model.PWCitationBase
import com.melvivik.writer.lib.citation.model.PWCitationBook
import com.melvivik.writer.lib.citation.model.PWCitationChapter
import com.melvivik.writer.lib.citation.model.PWCitationJournal
import com.melvivik.writer.lib.citation.model.PWCitationMusicalRecording
import com.melvivik.writer.lib.citation.model.PWCitationWebsite
import com.melvivik.writer.lib.citation.model.PWContributor
import com.melvivik.writer.lib.projects.model.citation.PWAddCitationToProject
import com.melvivik.writer.lib.projects.model.project.PWProject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each source type becomes the request the project service takes, for the default project. */
@RunWith(RobolectricTestRunner::class)
class AddCitationToProjectAssemblerTest {

    @Before
    fun defaultProject() = WriterApplication.getInstance().setDefaultProject(Gson().fromJson("""{"_id":"p7"}""", PWProject::class.java))

    /**
     * Sets the shared fields on any citation type and returns the same object, so each test can
     * add its own fields with apply; type starts as 'book' unless a test overrides it.
     */
    private fun <T : PWCitationBase> cited(citation: T) = citation.apply {
        title = "Hamlet"; year = "1603"; publisher = "Ling"; type = "book"
        contributors = listOf(PWContributor().apply { firstName = "William"; lastName = "Shakespeare"; function = "author" })
    }

    /** source, data source, project, pub type and the copied contributor. */
    private fun head(r: PWAddCitationToProject) = listOf(r.source, r.dataSource, r.listId, r.pubType?.pubType, r.pubType?.suffix,
            r.contributors!!.single().let { "${it.firstName} ${it.lastName} ${it.function}" })

    @Test
    fun bookAndChapterAreNonPeriodicalsFromWorldCat() {
        val book = AddCitationToProjectAssembler.generateAddCitationToProjectRequest(cited(PWCitationBook()).apply { city = "London" })
        // For a book, the source and pub type are both 'book', the data comes from worldcat, and
        // there is no suffix.
        assertEquals(listOf("book", "worldcat", "p7", "book", null, "William Shakespeare author"), head(book))
        assertEquals(listOf("Hamlet", "Ling", "London", "1603"), book.pubNonPeriodical!!.run { listOf(title, publisher, city, year) })

        // The chapter's own type 'chapter' replaces the 'book' set by cited, and it becomes the
        // pub type.
        val chapter = AddCitationToProjectAssembler.generateAddCitationToProjectRequest(cited(PWCitationChapter()).apply { type = "chapter" })
        assertEquals(listOf("chapter", "worldcat", "p7", "chapter", null, "William Shakespeare author"), head(chapter))
        assertEquals("Hamlet", chapter.pubNonPeriodical!!.title)
    }

    @Test
    fun musicalRecordingCarriesItsProducerAndRecordType() {
        val r = AddCitationToProjectAssembler.generateAddCitationToProjectRequest(cited(PWCitationMusicalRecording()).apply {
            type = "music"; producer = "EMI"; recordType = "CD"; yearProduced = "1999" })
        // The source is always 'musicalrecording', while the pub type follows the type field, here
        // 'music'.
        assertEquals(listOf("musicalrecording", "worldcat", "p7", "music", null, "William Shakespeare author"), head(r))
        assertEquals(listOf("Hamlet", "EMI", "CD", "1999"), r.musicalRecording!!.run { listOf(title, producer, recType, yearProduced) })
    }

    @Test
    fun websiteFromAutociteSendsThePublishedMonthInLowerCase() {
        val r = AddCitationToProjectAssembler.generateAddCitationToProjectRequest(cited(PWCitationWebsite()).apply {
            type = "website"; websiteTitle = "Folger"; month = "March"; monthAccessed = "May"; url = "https://folger.edu" })
        // Website data is tagged autocite rather than worldcat.
        assertEquals(listOf("website", "autocite", "p7", "website", null, "William Shakespeare author"), head(r))
        assertEquals("Folger", r.webSite!!.title)
        // The published month 'March' arrives as 'march', while monthAccessed keeps 'May' exactly
        // as given.
        assertEquals(listOf("Hamlet", "march", "May", "https://folger.edu"), r.pubOnLine!!.run { listOf(title, month, monthAccessed, url) })
    }

    @Test
    fun journalIsAlwaysAPubJournalFromCrossRefWithoutDayOrMonth() {
        val r = AddCitationToProjectAssembler.generateAddCitationToProjectRequest(cited(PWCitationJournal()).apply {
            month = "May"; day = "4"; journalTitle = "Shakespeare Quarterly"; volume = "12"; doi = "10.1/sq"; pubdatabase = "jstor" })
        // The pub type is 'pubjournal' with suffix 'pubdatabase', even though cited left the type
        // as 'book'.
        assertEquals(listOf("journal", "crossref", "p7", "pubjournal", "pubdatabase", "William Shakespeare author"), head(r))
        // The month and day set on the citation come out as empty strings, while year and volume
        // pass through unchanged.
        assertEquals(listOf("Hamlet", "", "", "1603", "12"), r.pubJournal!!.run { listOf(title, month, day, year, volume) })
        // The journal title, the DOI and the database each go into their own block.
        assertEquals(listOf("Shakespeare Quarterly", "10.1/sq", "jstor"), listOf(r.journal!!.title, r.doi!!.doi, r.pubDatabase!!.db))
    }
}
