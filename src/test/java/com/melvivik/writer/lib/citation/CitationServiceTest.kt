/*
 * Runs a source search of each type and an EBSCO article search against the test server. It then
 * takes one found book through formatting, adding to a new project, listing and deletion. The
 * search helper turns the separate success methods of PWCitationCallback into one list of sources.
 * The book test builds its project citation from the fields of that search result, so both tests
 * rely on the same catalogue data.
 */
package com.melvivik.writer.lib.citation

import com.melvivik.writer.lib.SdkTest
import com.melvivik.writer.lib.StandIn
import com.melvivik.writer.lib.citation.model.PWCitationBase
import com.melvivik.writer.lib.citation.model.PWCitationBook
import com.melvivik.writer.lib.citation.model.ebsco.*
import com.melvivik.writer.lib.citation.model.response.PWCitationResponse.*
import com.melvivik.writer.lib.citation.net.PWCitationGenerationService
import com.melvivik.writer.lib.citation.net.PWCitationSearchService
import com.melvivik.writer.lib.citation.tool.callback.*
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.citation.*
import com.melvivik.writer.lib.projects.model.citation.PWCitationBase as ProjectCitation
import com.melvivik.writer.lib.projects.model.citation.book.PWPubNonPeriodical
import com.melvivik.writer.lib.projects.model.project.PWProjectStyle
import com.melvivik.writer.lib.projects.net.citation.PWCitationService
import com.melvivik.writer.lib.projects.tool.callback.citation.*
import org.junit.Assert.*
import org.junit.Test

class CitationServiceTest : SdkTest() {

    /** The sources a search hands to its callback (each type has its own success method). */
    private fun search(start: (PWCitationCallback) -> Unit): List<PWCitationBase> {
        // Set by whichever success override the search calls; it stays null until then, and await
        // { found } hands back its value.
        var found: List<PWCitationBase>? = null
        start(object : PWCitationCallback() {
            override fun onBookSearchSuccess(booksResponse: CitationBooksResponse) { found = booksResponse.citationBooks }
            override fun onChapterSearchSuccess(chaptersResponse: CitationChaptersResponse) { found = chaptersResponse.citationChapters }
            override fun onJournalSearchSuccess(journalsResponse: CitationJournalsResponse) { found = journalsResponse.citationJournals }
            override fun onMusicalRecordingSearchSuccess(musicalRecordingsResponse: CitationMusicalRecordingsResponse) {
                found = musicalRecordingsResponse.citationMusicalRecordings
            }
            override fun onWebsiteSearchSuccess(websiteResponse: CitationWebsiteResponse) { found = websiteResponse.citationWebsites }
            // A search error throws an AssertionError carrying the error event's text, so the test
            // fails with the server's reason.
            override fun onCitationSearchError(errorEvent: PWErrorEvent) = throw AssertionError(errorEvent.toString())
        })
        return await { found }
    }

    private fun titles(start: (PWCitationCallback) -> Unit) = search(start).map { it.title }

    @Test
    fun sourceSearchOfEachType() {
        assertEquals(listOf("Rivers of the Ancient World"), titles { PWCitationSearchService.searchBooks("rivers ancient", it) })
        // The ISBN search is expected to reach the same book as the keyword search above.
        assertEquals(listOf("Rivers of the Ancient World"), titles { PWCitationSearchService.searchISBN("9780000000033", it) })
        assertEquals(listOf("Irrigation on the Nile"), titles { PWCitationSearchService.searchChapters("nile", it) })
        assertEquals(listOf("Sediment Transport in Ancient River Deltas"), titles { PWCitationSearchService.searchJournals("sediment", it) })
        assertEquals(listOf("River Songs"), titles { PWCitationSearchService.searchMusicalRecordings("river songs", it) })
        // The website search is given a page on the same server, built from its url. The single
        // result's title only has to contain the book title, not equal it.
        val page = "${StandIn.server.url()}/services/sources/catalogue/b3"
        assertTrue(titles { PWCitationSearchService.searchWebsites(page, it) }.single().contains("Rivers of the Ancient World"))

        // An EBSCO search takes a built request rather than a bare query string. Its response
        // holds journals, and the one match's journal title is checked.
        val request = PWEBSCOSearchRequest.Builder("peer feedback", PWSearchCategory.NONE).build()
        val articles = ok<PWEBSCOSearchCallback> { PWCitationSearchService.searchEBSCO(request, it) } as PWEBSCOSearchResponse
        assertEquals("Peer Feedback in First-Year Writing Courses", articles.journals!!.single().journalTitle)
    }

    @Test
    fun bookIsFormattedAddedListedAndDeleted() {
        val book = search { PWCitationSearchService.searchBooks("rivers ancient", it) }.single() as PWCitationBook
        // The searched book is formatted in the APA style, chosen by its key. The formatted text
        // is also the assertion message, so a failure shows what came back.
        val formatted = ok<PWGenerateCitationCallback> {
            PWCitationGenerationService.generateCitationBook(PWProjectStyle.APA.key, book, it)
        } as String
        assertTrue(formatted, formatted.contains("Natarajan") && formatted.contains("Rivers of the Ancient World"))

        val projectId = newProject("Ancient rivers").getProjectId()
        // The project citation is assembled from the search result's type, source, title,
        // publisher, city and year, with one contributor whose function is author.
        val type = PWPubType().apply { pubType = book.type }
        val author = PWContributor().apply { firstName = "Priya"; lastName = "Natarajan"; function = "author" }
        val published = PWPubNonPeriodical().apply { title = book.title; publisher = book.publisher; city = book.city; year = book.year }
        val citation = PWAddCitationToProject.Builder(type, book.source, projectId).setBookObject(listOf(author), published).build()
        ok<PWAddCitationToProjectCallback> { PWCitationService.addCitationToProject(citation, it) }

        // A local helper called both before and after the delete, so each call asks the server
        // afresh.
        @Suppress("UNCHECKED_CAST")
        fun list() = ok<PWCitationListCallback> { PWCitationService.requestCitationList(projectId, it) } as List<ProjectCitation>
        val listed = list().single()
        assertEquals("Rivers of the Ancient World", listed.pubNonPeriodical!!.title)

        ok<PWDeleteCitationsCallBack> { PWCitationService.deleteCitations(listOf(listed.id!!), it) }
        assertEquals(emptyList<ProjectCitation>(), list())
        // Deleting an id that is already gone is expected to fail with error code -990.
        assertEquals(-990, fail<PWDeleteCitationsCallBack> { PWCitationService.deleteCitations(listOf(listed.id!!), it) }.errorCode)
    }
}
