/*
 * Shows a list of citation search results in a RecyclerView, with a different row layout for
 * books, journals, chapters, musical recordings and websites. getItemViewType picks a view-type
 * constant from the runtime class of each citation, onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder hands the citation and the click callback to that
 * holder's bind. The adapter keeps two list references: citationList is what is shown and is
 * replaced by sortList, while citationListUnsorted keeps the order last passed in so sorting can
 * be undone. updateCitationResults replaces both references at once.
 */
package com.melvivik.writer.base.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.lib.citation.model.PWCitationBase
import com.melvivik.writer.lib.citation.model.PWCitationBook
import com.melvivik.writer.lib.citation.model.PWCitationChapter
import com.melvivik.writer.lib.citation.model.PWCitationJournal
import com.melvivik.writer.lib.citation.model.PWCitationMusicalRecording
import com.melvivik.writer.lib.citation.model.PWCitationWebsite
import com.melvivik.writer.lib.citation.model.PWContributor

import java.util.Locale

/**
 * The listener is passed into every holder's bind and gets the tapped citation, so the adapter
 * itself keeps no selection state.
 */
class AdapterCitationSearchResults(citationList: List<PWCitationBase>, private val listener: (PWCitationBase) -> Unit) : RecyclerView.Adapter<AdapterCitationSearchResults.ViewHolderBase>() {

    companion object {
        private val TAG = AdapterCitationSearchResults::class.java.simpleName

        /**
         * These constants only need to be distinct from one another, because getItemViewType and
         * onCreateViewHolder are the only places that read them.
         */
        private const val VIEW_TYPE_BOOK = 9985
        private const val VIEW_TYPE_JOURNAL = 9986
        private const val VIEW_WEB = 9987
        private const val VIEW_TYPE_CHAPTER = 9988
        private const val VIEW_TYPE_MUSIC = 9989
    }

    /**
     * Both fields start as the same list. Sorting assigns a new list from sortedBy or filter to
     * citationList only, so citationListUnsorted keeps the original order.
     */
    private var citationList = citationList
    private var citationListUnsorted = citationList

    /**
     * Shared base for all row holders. It wires the click callback and holds the helpers that
     * format contributors and show or hide a text view.
     */
    open class ViewHolderBase(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each subclass assigns this from its own layout inside bind, so it stays null until the
         * first bind.
         */
        var textViewTitle: TextView? = null

        /**
         * Setting the listener again on each bind replaces the previous one, so a recycled row
         * always reports the citation it currently shows.
         */
        open fun bind(citationItem: PWCitationBase, listener: (PWCitationBase) -> Unit) {
            itemView.setOnClickListener {
                listener(citationItem)
            }
        }

        /**
         * Joins the formatted contributors with " ; " and skips any that format to an empty
         * string. For example, two contributors formatting to "A" and "B" build " ; A ; B", and
         * dropping the first three characters gives "A ; B". A null or empty list returns "".
         */
        protected fun getContributors(contributors: List<PWContributor>?): String {

            var contributorList = ""

            if ((contributors != null) && contributors.isNotEmpty()) {

                for (contributor in contributors) {
                    val contributorString = BlCommon.formatContributor(contributor)
                    if (contributorString.isNotEmpty()) {
                        contributorList += " ; $contributorString"
                    }
                }

                // Guarded because substring(3) would throw on a string shorter than three
                // characters, which is what happens when every contributor formats to empty.
                if (contributorList.isNotEmpty()) {
                    contributorList = contributorList.substring(3)
                }

            }

            return contributorList
        }

        /**
         * An empty value hides the view with GONE instead of showing a blank line. A null view is
         * left alone because of the safe call.
         */
        protected fun initTextItem(value: String, textView: TextView?) {
            if ((textView != null) && (value.isNotEmpty())) {
                textView.text = value
                textView.visibility = TextView.VISIBLE
            }
            else {
                textView?.visibility = TextView.GONE
            }
        }
    }

    class ViewHolderJournal(itemView: View) : ViewHolderBase(itemView) {

        private var textViewJournalTitle: TextView? = null
        private var textViewYear: TextView? = null
        private var textViewContributors: TextView? = null

        /**
         * Views are looked up again on every bind rather than cached at construction. A
         * non-journal item only logs, so the row keeps whatever text it showed before.
         */
        override fun bind(citationItem: PWCitationBase, listener: (PWCitationBase) -> Unit) {
            super.bind(citationItem, listener)

            if (citationItem is PWCitationJournal) {

                textViewTitle = itemView.findViewById(R.id.journalTitle)
                textViewJournalTitle = itemView.findViewById(R.id.journalSubTitle)
                textViewYear = itemView.findViewById(R.id.journalYear)
                textViewContributors = itemView.findViewById(R.id.journalContributors)

                initTextItem(citationItem.journalTitle, textViewTitle)
                initTextItem(citationItem.title, textViewJournalTitle)
                initTextItem(citationItem.year, textViewYear)
                initTextItem(getContributors(citationItem.contributors), textViewContributors)

            }
            else
            {
                Log.d(TAG, "[ViewHolderJournal] item is not a PWCitationJournal")
            }
        }
    }

    class ViewHolderWebsite(itemView: View) : ViewHolderBase(itemView) {

        private var textViewUrl: TextView? = null

        override fun bind(citationItem: PWCitationBase, listener: (PWCitationBase) -> Unit) {
            super.bind(citationItem, listener)

            if (citationItem is PWCitationWebsite) {

                textViewTitle = itemView.findViewById(R.id.websiteTitle)
                textViewUrl = itemView.findViewById(R.id.websiteUrl)

                initTextItem(citationItem.websiteTitle, textViewTitle)
                initTextItem(citationItem.url, textViewUrl)

            }
            else
            {
                Log.d(TAG, "[ViewHolderWebsite] item is not a PWCitationWebsite")
            }
        }
    }

    /**
     * The publisher and year share one line: both present gives "Penguin - 2001", one missing
     * shows the other alone, and both empty hides the line.
     */
    class ViewHolderBook(itemView: View) : ViewHolderBase(itemView) {

        private var textViewContributors: TextView? = null
        private var textViewPublisherAndYear: TextView? = null

        override fun bind(citationItem: PWCitationBase, listener: (PWCitationBase) -> Unit) {
            super.bind(citationItem, listener)

            if (citationItem is PWCitationBook) {

                textViewTitle = itemView.findViewById(R.id.bookTitle)
                textViewContributors = itemView.findViewById(R.id.bookContributors)
                textViewPublisherAndYear = itemView.findViewById(R.id.bookPublisherAndYear)

                initTextItem(citationItem.title, textViewTitle)
                initTextItem(getContributors(citationItem.contributors), textViewContributors)

                // When publisher is empty, year is passed as-is, so if year is also empty
                // initTextItem hides the view.
                if (citationItem.publisher.isEmpty()) {
                    initTextItem(citationItem.year, textViewPublisherAndYear)
                }
                else if (citationItem.year.isEmpty()) {
                    initTextItem(citationItem.publisher, textViewPublisherAndYear)
                }
                else {
                    initTextItem(citationItem.publisher + " - " + citationItem.year, textViewPublisherAndYear)
                }
            }
            else {
                Log.d(TAG, "[ViewHolderBook] item is not a PWCitationBook")
            }
        }
    }

    /**
     * Uses the book layout's view ids, which works because onCreateViewHolder inflates
     * item_sources_result_book for chapters too.
     */
    class ViewHolderChapter(itemView: View) : ViewHolderBase(itemView) {

        private var textViewContributors: TextView? = null
        private var textViewPublisherAndYear: TextView? = null

        override fun bind(citationItem: PWCitationBase, listener: (PWCitationBase) -> Unit) {
            super.bind(citationItem, listener)

            if (citationItem is PWCitationChapter) {

                textViewTitle = itemView.findViewById(R.id.bookTitle)
                textViewContributors = itemView.findViewById(R.id.bookContributors)
                textViewPublisherAndYear = itemView.findViewById(R.id.bookPublisherAndYear)

                initTextItem(citationItem.title, textViewTitle)
                initTextItem(getContributors(citationItem.contributors), textViewContributors)

                if (citationItem.publisher.isEmpty()) {
                    initTextItem(citationItem.year, textViewPublisherAndYear)
                }
                else if (citationItem.year.isEmpty()) {
                    initTextItem(citationItem.publisher, textViewPublisherAndYear)
                }
                else {
                    initTextItem(citationItem.publisher + " - " + citationItem.year, textViewPublisherAndYear)
                }
            }
            else {
                Log.d(TAG, "[ViewHolderChapter] item is not a PWCitationChapter")
            }
        }
    }

    /**
     * Like the book holder, but this one checks the year first. A non-recording item falls through
     * silently with no log.
     */
    class ViewHolderMusic(itemView: View) : ViewHolderBase(itemView) {

        private var textViewRecordType: TextView? = null
        private var textViewProducerAndYear: TextView? = null

        override fun bind(citationItem: PWCitationBase, listener: (PWCitationBase) -> Unit) {
            super.bind(citationItem, listener)

            if (citationItem is PWCitationMusicalRecording) {

                textViewTitle = itemView.findViewById(R.id.musicTitle)
                textViewRecordType = itemView.findViewById(R.id.musicRecordType)
                textViewProducerAndYear = itemView.findViewById(R.id.musicProducerAndYear)

                initTextItem(citationItem.title, textViewTitle)
                initTextItem(citationItem.recordType, textViewRecordType)

                if (citationItem.yearProduced.isEmpty()) {
                    initTextItem(citationItem.producer, textViewProducerAndYear)
                }
                else if (citationItem.producer.isEmpty()) {
                    initTextItem(citationItem.yearProduced, textViewProducerAndYear)
                }
                else {
                    // With producer "X" and year "1999" the line reads "X - 1999".
                    initTextItem(citationItem.producer + " - " + citationItem.yearProduced, textViewProducerAndYear)
                }
            }
        }
    }

    /**
     * Any view type other than the four named ones, including VIEW_WEB, builds a website holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            when(viewType) {
                VIEW_TYPE_BOOK -> {
                    ViewHolderBook(LayoutInflater.from(parent.context).inflate(R.layout.item_sources_result_book, parent, false))
                }
                VIEW_TYPE_JOURNAL -> {
                    ViewHolderJournal(LayoutInflater.from(parent.context).inflate(R.layout.item_sources_result_journal, parent, false))
                }
                VIEW_TYPE_CHAPTER -> {
                    ViewHolderChapter(LayoutInflater.from(parent.context).inflate(R.layout.item_sources_result_book, parent, false))
                }
                VIEW_TYPE_MUSIC -> {
                    ViewHolderMusic(LayoutInflater.from(parent.context).inflate(R.layout.item_source_result_music, parent, false))
                }
                // VIEW_WEB
                else -> {
                    ViewHolderWebsite(LayoutInflater.from(parent.context).inflate(R.layout.item_sources_result_website, parent, false))
                }
        }

    /**
     * Checks run in order and the first match wins. Anything that is none of the four classes is
     * treated as a website, and that holder only logs if the item is not a PWCitationWebsite.
     */
    override fun getItemViewType(position: Int) =
            when {
                citationList[position] is PWCitationBook -> {
                    VIEW_TYPE_BOOK
                }
                citationList[position] is PWCitationJournal -> {
                    VIEW_TYPE_JOURNAL
                }
                citationList[position] is PWCitationChapter -> {
                    VIEW_TYPE_CHAPTER
                }
                citationList[position] is PWCitationMusicalRecording -> {
                    VIEW_TYPE_MUSIC
                }
                else -> {
                    VIEW_WEB
                }
        }

    override fun onBindViewHolder(holder: ViewHolderBase, position: Int) {
        holder.bind(citationList[position], listener)
    }

    override fun getItemCount() = citationList.size

    /**
     * sortBy takes one of the codes in the comments below. An unknown code leaves the order
     * unchanged but still triggers a full refresh.
     */
    fun sortList(sortBy: Int) {

        // An empty list returns early, so no refresh happens.
        if (citationList.isNotEmpty()) {

            when (sortBy) {

                695 -> { // 695	- allow sort by document date oldest to newest
                    // getPublishedDate receives the sort code along with the date parts, so how it
                    // builds the sort key can depend on the direction.
                    citationList = citationList.sortedBy { BlCommon.getPublishedDate(it.year, it.month, it.day, sortBy) }
                    citationList.sortedByDescending { BlCommon.getPublishedDate(it.year, it.month, it.day, sortBy) }
                }

                696 -> { // 696	- allow sort by document date newest to oldest
                    citationList = citationList.sortedByDescending { BlCommon.getPublishedDate(it.year, it.month, it.day, sortBy) }
                    citationList.sortedBy { BlCommon.getPublishedDate(it.year, it.month, it.day, sortBy) }
                }

                697 -> { // 697	- allow sort by contributor last name A to Z
                    // Only rows whose first contributor formats to a non-empty string take part in
                    // the alphabetical sort. The other rows are appended afterwards in their
                    // current relative order.
                    val contributorList = citationList.filter { ((it.contributors.isNotEmpty()) && (BlCommon.formatContributor(it.contributors[0]).isNotEmpty())) }
                    // Only the first contributor's last name is compared, in lowercase for the
                    // default locale. A null last name sorts before any non-null one under
                    // sortedBy's natural ordering.
                    val contributorListSorted = contributorList.sortedBy { it.contributors[0].lastName?.lowercase(Locale.getDefault()) }
                    val contributorListComplete = contributorListSorted + citationList.filter { ((it.contributors.isNotEmpty()) && (BlCommon.formatContributor(it.contributors[0]).isEmpty())) }
                    // Final order: sorted rows first, then rows whose first contributor formats
                    // empty, then rows with no contributors.
                    citationList = contributorListComplete + citationList.filter { it.contributors.isEmpty() }
                }

                698 -> { // 698	- allow sort by source title Z to A
                    // Titles are lowercased before comparing, so case does not affect the Z-to-A
                    // order.
                    citationList = citationList.sortedByDescending { it.title.lowercase(Locale.getDefault()) }
                }

                699 -> { // 699	- restore the original order
                    // This points back at the list last passed to the constructor or
                    // updateCitationResults, which sorting never changed.
                    citationList = citationListUnsorted
                }
            }

            // A full refresh is used because any of the reorderings can move every row.
            notifyDataSetChanged()
        }
    }

    /**
     * Resetting both references discards any earlier sort, so new results first appear in the
     * order given.
     */
    fun updateCitationResults(citationList: List<PWCitationBase>) {
        this.citationList = citationList
        this.citationListUnsorted = citationList
        notifyDataSetChanged()
    }

}
