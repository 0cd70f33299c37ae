/*
 * Builds a RecyclerView list for a search screen with up to three history strings first, followed
 * by asset suggestions, and bolds each case-insensitive occurrence of the search term in every
 * row. The init block flattens both inputs into one list of SearchSuggestionItem, and each entry
 * carries its own view type. getItemViewType reads that type, so onCreateViewHolder inflates the
 * matching layout and onBindViewHolder routes the entry to the matching holder. Clicks on either
 * kind of row go back through the listener interface. A nested ItemDecoration draws a divider only
 * where a history row is directly followed by a suggestion row.
 */
package com.melvivik.writer.base.adapter.wg

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melvivik.writer.base.R
import com.melvivik.writer.lib.wg.model.PWAsset
import java.util.regex.Pattern

/**
 * The row list is built once, in init. Later changes to the passed searchSuggestions or
 * searchHistory lists do not show up in this adapter.
 */
class AdapterSearchSuggestions(private var searchTerm: String,
                               private var searchSuggestions: ArrayList<PWAsset>,
                               private var searchHistory: List<String>?,
                               private val listener: SearchSuggestionsAdaptorListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /***********************************************
     ***     VARIABLES / INITIALIZATION
     ***********************************************/

    private val searchSuggestionItems = ArrayList<SearchSuggestionItem>()

    /***********************************************
     ***     OVERRIDDEN FUNCTIONS
     ***********************************************/

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder

        // Any view type other than the history type falls through to the suggestion layout and
        // holder.
        if (viewType == SEARCH_SUGGESTIONS_TYPE_HISTORY) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_guide_search_history_item, parent, false)
            viewHolder = SearchHistoryItemViewHolder(view, listener)

        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_guide_search_suggestions_item, parent, false)
            viewHolder = SearchSuggestionsItemViewHolder(view, listener)
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on the holder class rather than the view type. The cast in the else branch
        // holds only because onCreateViewHolder creates just these two holder classes.
        if (holder is SearchHistoryItemViewHolder) {
            // History rows carry a placeholder PWAsset from init, which is ignored here.
            holder.bind(searchTerm, searchSuggestionItems[position].historyItem)

        } else {
            (holder as SearchSuggestionsItemViewHolder).bind(searchTerm, searchSuggestionItems[position].suggestionItem)
        }
    }

    override fun getItemCount(): Int {
        return searchSuggestionItems.size
    }

    override fun getItemViewType(position: Int): Int {
        return searchSuggestionItems[position].itemViewType
    }

    /***********************************************
     ***     PUBLIC FUNCTIONS
     ***********************************************/

    fun clear() {
        // Empties only the flattened list, so the view redraws with zero rows. The constructor
        // inputs are never read again, so rows can't come back without a new adapter.
        searchSuggestionItems.clear()
        notifyDataSetChanged()
    }

    /***********************************************
     ***     INITIALIZER
     ***********************************************/

    init {
        // A null or empty history skips the history section, so the list starts directly with
        // suggestions.
        if (searchHistory != null && searchHistory!!.isNotEmpty()) {
            var range = MAX_NUMBER_OF_HISTORY_ITEMS

            // Caps the range at min(size, 3). For example, 5 entries keep indices 0..2 and 2
            // entries keep 0..1.
            if (searchHistory!!.size < MAX_NUMBER_OF_HISTORY_ITEMS) {
                range = searchHistory!!.size
            }

            for (index in 0..(range - 1)) {
                val historyItem = searchHistory!![index]
                // A placeholder so each item has a non-null suggestionItem. It is never bound for
                // history rows.
                val suggestionItem = PWAsset()

                // No view type is passed, so the default history type applies.
                searchSuggestionItems.add(SearchSuggestionItem(historyItem, suggestionItem))
            }
        }

        for (item in searchSuggestions) {
            // Suggestion rows store an empty history string and get the suggestions view type
            // explicitly.
            searchSuggestionItems.add(SearchSuggestionItem("", item, SEARCH_SUGGESTIONS_TYPE_SUGGESTIONS))
        }
    }

    /**************************************************************************************************
     ****        INTERFACE FOR THE SEARCH SUGGESTIONS ADAPTOR
     *************************************************************************************************/

    interface SearchSuggestionsAdaptorListener {

        fun onSearchHistoryItemClicked(historyItem: String)

        fun onSearchSuggestionItemClicked(suggestionItem: PWAsset)
    }

    /***********************************************
     ***     STATIC VARIABLES
     ***********************************************/

    companion object {
        /**
         * Values returned by getItemViewType that select the layout and holder in
         * onCreateViewHolder.
         */
        const val SEARCH_SUGGESTIONS_TYPE_HISTORY = 1
        const val SEARCH_SUGGESTIONS_TYPE_SUGGESTIONS = 2

        const val MAX_NUMBER_OF_HISTORY_ITEMS = 3
    }

    /**************************************************************************************************
     ****        SEARCH SUGGESTION ITEM
     *************************************************************************************************/

    private class SearchSuggestionItem(val historyItem: String, val suggestionItem: PWAsset, val itemViewType: Int = SEARCH_SUGGESTIONS_TYPE_HISTORY)

    /**************************************************************************************************
     ****        SEARCH HISTORY ITEM VIEW HOLDER
     *************************************************************************************************/

    class SearchHistoryItemViewHolder(itemView: View, private var listener: SearchSuggestionsAdaptorListener) : RecyclerView.ViewHolder(itemView) {

        fun bind(searchTerm: String, historyItem: String) {
            // Matching is case-insensitive. When it matches, the lowercased text is shown with
            // bold spans; otherwise the text keeps its original case.
            if (historyItem.toLowerCase().contains(searchTerm.toLowerCase())) {
                val spannable = Spannable.Factory.getInstance().newSpannable(historyItem.toLowerCase())
                // Pattern.quote makes regex characters in the term literal, so a term like "c++"
                // matches as typed.
                val termSpan = Pattern.compile(Pattern.quote(searchTerm.toLowerCase()))
                val termSpanMatcher = termSpan.matcher(historyItem.toLowerCase())

                // Each non-overlapping match gets its own bold span from start to start + term
                // length. For example, "aba aba" with term "ab" gets spans [0,2) and [4,6).
                while (termSpanMatcher.find()) {
                    spannable.setSpan(StyleSpan(Typeface.BOLD), termSpanMatcher.start(),
                            termSpanMatcher.start() + searchTerm.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                itemView.findViewById<TextView>(R.id.fragmentGuideSearchHistoryItem_textViewHistoryTerm).text = spannable

            } else {
                itemView.findViewById<TextView>(R.id.fragmentGuideSearchHistoryItem_textViewHistoryTerm).text = historyItem
            }

            // A click reports the raw history string. The long-click handler returns false, so
            // long presses are not consumed.
            itemView.setOnClickListener { listener.onSearchHistoryItemClicked(historyItem) }
            itemView.setOnLongClickListener { false }
        }
    }

    /**************************************************************************************************
     ****        SEARCH SUGGESTIONS ITEM VIEW HOLDER
     *************************************************************************************************/

    class SearchSuggestionsItemViewHolder(itemView: View, private var listener: SearchSuggestionsAdaptorListener) : RecyclerView.ViewHolder(itemView) {

        fun bind(searchTerm: String, suggestionItem: PWAsset) {
            // title must be non-null here, because each access uses !!. Highlighting follows the
            // same lowercase-and-span steps as history rows.
            if (suggestionItem.title!!.toLowerCase().contains(searchTerm.toLowerCase())) {
                val spannable = Spannable.Factory.getInstance().newSpannable(suggestionItem.title!!.toLowerCase())
                val termSpan = Pattern.compile(Pattern.quote(searchTerm.toLowerCase()))
                val termSpanMatcher = termSpan.matcher(suggestionItem.title!!.toLowerCase())

                while (termSpanMatcher.find()) {
                    spannable.setSpan(StyleSpan(Typeface.BOLD), termSpanMatcher.start(),
                            termSpanMatcher.start() + searchTerm.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                itemView.findViewById<TextView>(R.id.fragmentGuideSearchSuggestionsItem_textViewName).text = spannable

            } else {
                itemView.findViewById<TextView>(R.id.fragmentGuideSearchSuggestionsItem_textViewName).text = suggestionItem.title
            }

            // The second text view shows the key of the asset's content type, with no
            // highlighting.
            itemView.findViewById<TextView>(R.id.fragmentGuideSearchSuggestionsItem_textViewType).text = suggestionItem.contentType.key
            // A click hands the whole PWAsset back to the listener.
            itemView.setOnClickListener { listener.onSearchSuggestionItemClicked(suggestionItem) }
            itemView.setOnLongClickListener { false }
        }
    }

    /**************************************************************************************************
     ****        DIVIDER ITEM DECORATION
     *************************************************************************************************/

    class DividerItemDecoration (context: Context) : RecyclerView.ItemDecoration() {

        /**
         * Loaded once per decoration and reused for every divider drawn.
         */
        private var mDivider: Drawable? = ContextCompat.getDrawable(context, R.drawable.divider_recycler_view)

        /**
         * Runs after the children are drawn, so the divider appears on top of the rows.
         */
        override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            var currentViewHolder: RecyclerView.ViewHolder
            var nextViewHolder: RecyclerView.ViewHolder?
            var dividerTop: Int
            var dividerBottom: Int
            // The divider spans the parent's width inside its left and right padding.
            val dividerLeft = parent.paddingLeft
            val dividerRight = parent.width - parent.paddingRight
            val childCount = parent.childCount

            // Walks only the currently attached children, comparing each one with the next
            // attached child.
            for (index in 0..(childCount - 1)) {
                val child = parent.getChildAt(index)
                currentViewHolder = parent.getChildViewHolder(child)
                nextViewHolder = null

                // The last child has no successor, so nextViewHolder stays null and no divider is
                // drawn below it.
                if ((index + 1) < childCount) {
                    nextViewHolder = parent.getChildViewHolder(parent.getChildAt(index + 1))
                }

                // Draws only at a history-to-suggestion boundary. Since the adapter puts all
                // history rows before any suggestions, at most one such boundary exists.
                if (currentViewHolder is AdapterSearchSuggestions.SearchHistoryItemViewHolder && nextViewHolder != null && nextViewHolder is AdapterSearchSuggestions.SearchSuggestionsItemViewHolder) {
                    val params = child.layoutParams as RecyclerView.LayoutParams
                    // The divider starts below the child's bottom margin and is as tall as the
                    // drawable's intrinsic height. For example, bottom 120, margin 0 and height 2
                    // give 120..122.
                    dividerTop = child.bottom + params.bottomMargin
                    dividerBottom = dividerTop + mDivider!!.intrinsicHeight

                    mDivider!!.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom)
                    mDivider!!.draw(canvas)
                }
            }
        }
    }

    /***********************************************
     ***     END CLASS
     ***********************************************/
}
