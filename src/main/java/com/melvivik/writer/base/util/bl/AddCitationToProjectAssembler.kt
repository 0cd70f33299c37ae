/*
 * Converts each kind of citation lookup result into a PWAddCitationToProject request bound to the
 * app's current default project. Every overload takes the same path: it copies the lookup's type
 * into a PWPubType, copies the source-specific fields into the matching project-side model, and
 * copies each contributor field by field into a new PWContributor list. It then reads the project
 * id from WriterApplication's default project and passes everything to
 * PWAddCitationToProject.Builder with a fixed type key and a fixed data-source tag. The overloads
 * share no state, but each one needs a default project to be set before it is called, or its
 * non-null assertion throws.
 */
package com.melvivik.writer.base.util.bl

import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.lib.citation.model.PWCitationBook
import com.melvivik.writer.lib.citation.model.PWCitationChapter
import com.melvivik.writer.lib.citation.model.PWCitationJournal
import com.melvivik.writer.lib.citation.model.PWCitationMusicalRecording
import com.melvivik.writer.lib.citation.model.PWCitationWebsite
import com.melvivik.writer.lib.projects.model.citation.PWAddCitationToProject
import com.melvivik.writer.lib.projects.model.citation.PWContributor
import com.melvivik.writer.lib.projects.model.citation.PWJournal
import com.melvivik.writer.lib.projects.model.citation.PWPubDatabase
import com.melvivik.writer.lib.projects.model.citation.PWPubType
import com.melvivik.writer.lib.projects.model.citation.book.PWPubNonPeriodical
import com.melvivik.writer.lib.projects.model.citation.journal.PWDOI
import com.melvivik.writer.lib.projects.model.citation.journal.PWPublicationJournal
import com.melvivik.writer.lib.projects.model.citation.music.PWMusicalRecording
import com.melvivik.writer.lib.projects.model.citation.website.PWPubOnLine
import com.melvivik.writer.lib.projects.model.citation.website.PWWebsite

object AddCitationToProjectAssembler {

    /**
     * Key strings for the request type; each overload below passes one of them as the Builder's
     * second argument, together with the matching set...Object call.
     */
    const val WEBSITE = "website"

    const val BOOK = "book"

    const val CHAPTER = "chapter"

    const val MUSICAL_RECORDING = "musicalrecording"

    const val PUB_JOURNAL = "pubjournal"

    /**
     * The journal overload sets this as the pub type's suffix rather than as the pub type itself.
     */
    const val TYPE_SUFFIX_PUB_DATABASE = "pubdatabase"

    const val MUSIC = "music"

    const val JOURNAL = "journal"

    /**
     * Builds a website request. The site name goes into PWWebsite, and the page title, publication
     * date, timestamp, access date and URL go into PWPubOnLine.
     */
    fun generateAddCitationToProjectRequest(citationDetails: PWCitationWebsite): PWAddCitationToProject {

        val citationType = PWPubType()
        // The pub type string is taken unchanged from the lookup, unlike the journal overload,
        // which sets a fixed value.
        citationType.pubType = citationDetails.type

        val website = PWWebsite()
        website.title = citationDetails.websiteTitle

        val pubOnLine = PWPubOnLine()
        pubOnLine.title = citationDetails.title
        pubOnLine.day = citationDetails.day
        // Only the publication month is lower-cased, so "March" becomes "march"; monthAccessed is
        // copied unchanged.
        pubOnLine.month = citationDetails.month.toLowerCase()
        pubOnLine.year = citationDetails.year
        pubOnLine.instant = citationDetails.inst
        pubOnLine.dayAccessed = citationDetails.dayAccessed
        pubOnLine.monthAccessed = citationDetails.monthAccessed
        pubOnLine.yearAccessed = citationDetails.yearAccessed
        pubOnLine.url = citationDetails.url

        // Contributors are copied into new PWContributor objects in input order; an empty input
        // list gives an empty list, not null.
        val contributors = ArrayList<PWContributor>()
        for (i in 0 until citationDetails.contributors.size) {
            val projectContributor = PWContributor()
            projectContributor.firstName = citationDetails.contributors.get(i).firstName
            projectContributor.middleName = citationDetails.contributors.get(i).middleName
            projectContributor.lastName = citationDetails.contributors.get(i).lastName
            projectContributor.function = citationDetails.contributors.get(i).function
            contributors.add(projectContributor)
        }

        // The project id is read from the app-wide default project at call time; the !! throws if
        // no default project is set.
        val currentProject = WriterApplication.getInstance().defaultProject
        val projectId = currentProject!!.getProjectId()

        // The Builder takes the pub type, type key and project id up front; setWebsiteObject
        // attaches the three website parts, and setDataSource tags the request before build().
        val pwAddCitationtoProject = PWAddCitationToProject.Builder(citationType, WEBSITE, projectId)
                .setWebsiteObject(contributors, website, pubOnLine)
                .setDataSource("autocite")
                .build()

        return pwAddCitationtoProject
    }

    /**
     * Builds a book request: title, publisher, city and year go into a PWPubNonPeriodical, which
     * is attached with setBookObject under the BOOK key.
     */
    fun generateAddCitationToProjectRequest(citationDetails: PWCitationBook): PWAddCitationToProject {

        val citationType = PWPubType()
        citationType.pubType = citationDetails.type

        val pubNonPeriodical = PWPubNonPeriodical()
        pubNonPeriodical.title = citationDetails.title
        pubNonPeriodical.publisher = citationDetails.publisher
        pubNonPeriodical.city = citationDetails.city
        pubNonPeriodical.year = citationDetails.year

        val contributors = ArrayList<PWContributor>()
        for (i in 0 until citationDetails.contributors.size) {
            val projectContributor = PWContributor()
            projectContributor.firstName = citationDetails.contributors.get(i).firstName
            projectContributor.middleName = citationDetails.contributors.get(i).middleName
            projectContributor.lastName = citationDetails.contributors.get(i).lastName
            projectContributor.function = citationDetails.contributors.get(i).function
            contributors.add(projectContributor)
        }

        val currentProject = WriterApplication.getInstance().defaultProject
        val projectId = currentProject!!.getProjectId()

        val pwAddCitationtoProject = PWAddCitationToProject.Builder(citationType, BOOK, projectId)
                .setBookObject(contributors, pubNonPeriodical)
                .setDataSource("worldcat")
                .build()

        return pwAddCitationtoProject
    }

    /**
     * Fills the same four PWPubNonPeriodical fields as the book overload; the two differ only in
     * the CHAPTER key and the setChapterObject call.
     */
    fun generateAddCitationToProjectRequest(citationDetails: PWCitationChapter): PWAddCitationToProject {
        val citationType = PWPubType()
        citationType.pubType = citationDetails.type

        val pubNonPeriodical = PWPubNonPeriodical()
        pubNonPeriodical.title = citationDetails.title
        pubNonPeriodical.publisher = citationDetails.publisher
        pubNonPeriodical.city = citationDetails.city
        pubNonPeriodical.year = citationDetails.year

        val contributors = ArrayList<PWContributor>()
        for (i in 0 until citationDetails.contributors.size) {
            val projectContributor = PWContributor()
            projectContributor.firstName = citationDetails.contributors.get(i).firstName
            projectContributor.middleName = citationDetails.contributors.get(i).middleName
            projectContributor.lastName = citationDetails.contributors.get(i).lastName
            projectContributor.function = citationDetails.contributors.get(i).function
            contributors.add(projectContributor)
        }

        val currentProject = WriterApplication.getInstance().defaultProject
        val projectId = currentProject!!.getProjectId()

        val pwAddCitationtoProject = PWAddCitationToProject.Builder(citationType, CHAPTER, projectId)
                .setChapterObject(contributors, pubNonPeriodical)
                .setDataSource("worldcat")
                .build()

        return pwAddCitationtoProject
    }

    /**
     * Builds a musical recording request; note that the lookup's recordType field lands in
     * recType, and yearProduced is copied as is.
     */
    fun generateAddCitationToProjectRequest(citationDetails: PWCitationMusicalRecording): PWAddCitationToProject {

        val citationType = PWPubType()
        citationType.pubType = citationDetails.type

        val musicalRecording = PWMusicalRecording()
        musicalRecording.title = citationDetails.title
        musicalRecording.producer = citationDetails.producer
        musicalRecording.recType = citationDetails.recordType
        musicalRecording.yearProduced = citationDetails.yearProduced

        val contributors = ArrayList<PWContributor>()
        for (i in 0 until citationDetails.contributors.size) {
            val projectContributor = PWContributor()
            projectContributor.firstName = citationDetails.contributors.get(i).firstName
            projectContributor.middleName = citationDetails.contributors.get(i).middleName
            projectContributor.lastName = citationDetails.contributors.get(i).lastName
            projectContributor.function = citationDetails.contributors.get(i).function
            contributors.add(projectContributor)
        }

        val currentProject = WriterApplication.getInstance().defaultProject
        val projectId = currentProject!!.getProjectId()

        val pwAddCitationtoProject = PWAddCitationToProject.Builder(citationType, MUSICAL_RECORDING, projectId)
                .setMusicalRecordingObject(contributors, musicalRecording)
                .setDataSource("worldcat")
                .build()

        return pwAddCitationtoProject
    }

    /**
     * Unlike the other overloads, this one checks the contributor list for null, so a journal
     * lookup without contributors gives an empty list.
     */
    fun generateAddCitationToProjectRequest(citationDetails: PWCitationJournal): PWAddCitationToProject {

        val citationType = PWPubType()
        // Journals ignore `citationDetails.type`. The pub type is always PUB_JOURNAL, with
        // TYPE_SUFFIX_PUB_DATABASE set as its `suffix`.
        citationType.pubType = PUB_JOURNAL
        citationType.suffix = TYPE_SUFFIX_PUB_DATABASE

        val pubDatabase = PWPubDatabase()
        // The lookup's pubdatabase value is wrapped in its own PWPubDatabase, which
        // setJournalObject receives as its first argument.
        pubDatabase.db = citationDetails.pubdatabase

        val publicationJournal = PWPublicationJournal()
        publicationJournal.title = citationDetails.title
        // Month and day are sent as empty strings instead of being copied, so the year is the only
        // part of the publication date that comes from the lookup.
        publicationJournal.month = ""
        publicationJournal.day = ""
        publicationJournal.year = citationDetails.year
        publicationJournal.start = citationDetails.start
        publicationJournal.end = citationDetails.end
        // Volume, issue and the start and end pages are copied unchanged from the lookup.
        publicationJournal.volume = citationDetails.volume
        publicationJournal.issue = citationDetails.issue

        val journal = PWJournal()
        journal.title = citationDetails.journalTitle

        val contributors = ArrayList<PWContributor>()
        if (citationDetails.contributors != null) {
            for (i in 0 until citationDetails.contributors.size) {
                val projectContributor = PWContributor()
                projectContributor.firstName = citationDetails.contributors.get(i).firstName
                projectContributor.middleName = citationDetails.contributors.get(i).middleName
                projectContributor.lastName = citationDetails.contributors.get(i).lastName
                projectContributor.function = citationDetails.contributors.get(i).function
                contributors.add(projectContributor)
            }
        }

        // The DOI is wrapped in PWDOI and passed as the last argument to setJournalObject.
        val doi = PWDOI()
        doi.doi = citationDetails.doi

        val currentProject = WriterApplication.getInstance().defaultProject
        val projectId = currentProject!!.getProjectId()

        // The request is tagged with a data source of its own, different from the tag used by the
        // book, chapter and recording overloads.
        val pwAddCitationtoProject = PWAddCitationToProject.Builder(citationType, JOURNAL, projectId)
                .setJournalObject(pubDatabase, contributors, journal, publicationJournal, doi)
                .setDataSource("crossref")
                .build()

        return pwAddCitationtoProject
    }
}
