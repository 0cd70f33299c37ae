/*
 * Feeds CitationResponseParser hand-written JSON for each search response shape: books, chapters,
 * musical recordings, journals, websites and EBSCO article details. Each test checks which fields
 * land in the parsed objects and which results are kept or dropped. The JSON uses single quotes,
 * which the parser is expected to read. Tests run under the Robolectric runner.
 */
package com.melvivik.writer.lib.citation.parsing

import com.melvivik.writer.lib.citation.parsing.CitationResponseParser as P
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each search response shape the backend sends, read into the app's citations. */
@RunWith(RobolectricTestRunner::class)
class CitationResponseParserTest {

    /**
     * A contributors fragment spliced into several results below; its last name is what the tests
     * read back from contributors.
     */
    private val author = "'contributors':[{'first':'Ann','last':'Lee','function':'author'}]"

    @Test
    fun booksAreReadUntilAResultWithoutDataAndBadJsonGivesNone() {
        // Four results are given: a full book, one whose data lacks a pubnonperiodical block, one
        // with no data at all, and one after that gap which is never read.
        val books = P.parseBooks("""{'results':[
            {'display':{'titleurl':'u1'},'data':{'pubnonperiodical':{'title':'Emma','publisher':'Murray','year':'1815','city':'London'},
              $author,'pubtype':{'main':'pubnonperiodical'},'source':'book'}},
            {'display':{'title':'Persuasion'},'data':{'pubtype':{'main':'pubnonperiodical'}}},
            {'display':{'title':'no data'}},
            {'data':{'pubtype':{'main':'after the gap'}}}]}""")
        // Fields are joined with spaces and runs of spaces are collapsed, so blank values vanish.
        // The second result yields only its type. This shows its display title is not taken as the
        // title, and its missing fields come out as empty strings, since a null would print as
        // null.
        assertEquals(listOf("Emma u1 Murray 1815 London book pubnonperiodical Lee", " pubnonperiodical"), books.map {
            "${it.title} ${it.url} ${it.publisher} ${it.year} ${it.city} ${it.source} ${it.type} ${it.contributors.firstOrNull()?.lastName.orEmpty()}".replace(Regex(" +"), " ").trimEnd()
        })
        assertEquals(0, P.parseBooks("{'results':[{'data':{}}]}").size) // a result without pubtype ends the list
        // Text that is not JSON and an empty string both give empty lists rather than throwing.
        assertEquals(0, P.parseBooks("not json").size + P.parseBooks("").size)
    }

    @Test
    fun chapterAndRecordingTakeTheDataBlockOverTheDisplay() {
        // The display and data blocks disagree on title, publisher and year; the chapter takes all
        // three from the data block.
        val chapter = P.parseChapters("""{'results':[{'display':{'title':'Shown','publisher':'P','year':'1'},
            'data':{'pubnonperiodical':{'title':'Ch. 1','publisher':'Q','year':'2'},'pubtype':{'main':'chapter'}}}]}""").single()
        assertEquals(listOf("Ch. 1", "Q", "2", "chapter"), chapter.run { listOf(title, publisher, year, type) })
        // The recording's data block has no publisher, so the publisher comes from the display.
        // Title, producer, record type and year come from the musicalrecording block.
        val recording = P.parseMusicalRecordings("""{'results':[{'display':{'title':'Shown','publisher':'EMI','year':'1969'},
            'data':{'musicalrecording':{'title':'Abbey Road','producer':'Martin','rectype':'LP','yearproduced':'1969'},$author,'pubtype':{'main':'music'}}}]}""").single()
        assertEquals(listOf("Abbey Road", "EMI", "Martin", "LP", "1969", "music", "Lee"),
                recording.run { listOf(title, publisher, producer, recordType, yearProduced, type, contributors[0].lastName) })
    }

    @Test
    fun journalsNeedADoiAndTakeTheirTitleFromThePubJournal() {
        // The first result has display, pubjournal, journal and doi blocks. The second has only a
        // pubtype and yields nothing, so a single journal is expected.
        val journals = P.parseJournals("""{'results':[
            {'display':{'title':'Shown','titleurl':'u','year':'2001'},'data':{'pubjournal':{'title':'On Bees','volume':'3','issue':'2','start':'10','end':'20'},
              'journal':{'title':'Nature'},'doi':{'doi':'10.1/b'},'pubtype':{'main':'pubjournal'},'source':'journal'}},
            {'data':{'pubtype':{'main':'pubjournal'}}}]}""")
        // The title comes from pubjournal and journalTitle from the journal block, while year and
        // url come from the display's year and titleurl.
        assertEquals(listOf("On Bees", "Nature", "3", "2", "10", "20", "2001", "10.1/b", "u"),
                journals.single().run { listOf(title, journalTitle, volume, issue, start, end, year, doi, url) })
        // A result shown without a pubjournal block is kept, with an empty title, and so is the next.
        assertEquals(listOf("", "On Ants"), P.parseJournals("""{'results':[{'display':{'title':'Shown'},'data':{'doi':{'doi':'10.1/c'},'pubtype':{'main':'pubjournal'}}},
            {'display':{},'data':{'pubjournal':{'title':'On Ants'},'journal':{'title':'Nature'},'doi':{'doi':'10.1/d'},'pubtype':{'main':'pubjournal'}}}]}""").map { it.title })
    }

    @Test
    fun aWebsiteIsReadOnlyFromAnOkStatus() {
        // A website response holds one result under data, with its own display and data blocks.
        // page_title gives the title and website.title gives websiteTitle.
        val site = P.parseWebsites("""{'status':'ok','data':{'display':{'page_title':'Bees'},'data':{'source':'website','website':{'title':'BBC'},
            'pubonline':{'year':'2020','month':'May','url':'https://bbc.co.uk/bees','monthAccessed':'June'},$author,'pubtype':{'main':'pubonline'}}}}""")
        assertEquals(listOf("Bees", "BBC", "2020", "May", "June", "https://bbc.co.uk/bees", "pubonline", "Lee"),
                site.single().run { listOf(title, websiteTitle, year, month, monthAccessed, url, type, contributors[0].lastName) })
        // With status error the page is ignored, even though a display title is present.
        assertEquals(0, P.parseWebsites("{'status':'error','data':{'display':{'page_title':'Bees'}}}").size)
    }

    @Test
    fun ebscoArticlesSplitTheirSubjectTermsAndCountTheirPages() {
        // The article runs from page 12 to 30, so its count is 30 - 12 = 18. The pdflink sets
        // isPdf, while the empty abody leaves isHtml false.
        val article = P.parseEbscoJournalDetails("""{'items':[{'publication':'Nature','pubInfo':{'year':'2019','volume':'5'},
            'articleInfo':{'title':'Hives','pubType':'Academic Journal','start':12,'end':30,
              'subjectTerms':[{'term':'Bees','type':'unclass'},{'term':'Kenya','type':'geo'}]},'pdflink':'p.pdf','abody':''}]}""").single()
        assertEquals(listOf("Nature", "Hives", "2019", "5", "12", "30", "18", "journal"),
                article.run { listOf(title, journalTitle, year, volume, start, end, count, source) })
        // Terms typed unclass go to subjectTerms and those typed geo go to geographicalTerms.
        assertEquals(listOf(listOf("Bees"), listOf("Kenya"), true, false), article.run { listOf(subjectTerms, geographicalTerms, isPdf, isHtml) })
        assertEquals(0, P.parseEbscoJournalDetails("{'items':[]}").size)
        // A term without a type counts as geographical and keeps its item.
        assertEquals(listOf("Coast"), P.parseEbscoJournalDetails("{'items':[{'articleInfo':{'start':1,'end':2,'subjectTerms':[{'term':'Coast'}]}}]}").single().geographicalTerms)
    }
}
