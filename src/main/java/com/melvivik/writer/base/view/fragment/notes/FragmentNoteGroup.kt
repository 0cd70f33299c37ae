/*
 * Shows the notes of one note group in a swipe-to-refresh grid, with a note count and a custom
 * action bar. The group arrives as a parcelable argument set by newInstance; onViewCreated reads
 * it once, wires the views and fills mNoteList. onStart, swipe refresh and the error layout's
 * retry all call requestNotesList. That method checks connectivity, then either builds a new
 * adapter over mNoteList or swaps the grid for an inline network error. Note clicks and action bar
 * buttons are passed up through fragmentBaseInteractionListener.
 */
package com.melvivik.writer.base.view.fragment.notes

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melvivik.writer.base.R
import com.melvivik.writer.base.adapter.AdapterNoteBook
import com.melvivik.writer.base.util.ui.CustomExceptionHandlerLayout
import com.melvivik.writer.base.util.ui.CustomGridLayout
import com.melvivik.writer.base.util.ui.CustomGridSpacingItemDecoration
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar
import com.melvivik.writer.base.view.fragment.FragmentBase
import com.melvivik.writer.lib.projects.model.notes.PWNote
import kotlinx.android.synthetic.main.fragment_notegroup.view.*

class FragmentNoteGroup : FragmentBase(), SwipeRefreshLayout.OnRefreshListener {

    private var mCustomExceptionHandlerLayout: CustomExceptionHandlerLayout? = null
    private var mNotesAdapter: AdapterNoteBook? = null
    private var mRecyclerView: RecyclerView? = null
    private var mRefreshLayout: SwipeRefreshLayout? = null

    // Starts empty and is replaced only when the argument group has a non-empty notes list; every
    // adapter built in requestNotesList wraps this list.
    private var mNoteList: ArrayList<PWNote> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notegroup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is null when the fragment was made with the no-argument newInstance; the count then
        // stays "0" and the action bar falls back to the default group title.
        val selectedNoteGroup = arguments?.getParcelable<PWNote>(KEY_SELECTED_NOTE_GROUP)

        mRecyclerView = requireView().findViewById(R.id.fragmentNoteGroup_recyclerView)
        mRefreshLayout = requireView().findViewById(R.id.fragmentNoteGroup_swipeToRefreshLayout)
        mRefreshLayout?.setOnRefreshListener(this)

        // MIN_ITEM_WIDTH is in dp and is converted to pixels, so the grid's minimum column width
        // follows screen density.
        val minWidth = UiCommon.dpToPx(MIN_ITEM_WIDTH, resources)
        val layoutManager = CustomGridLayout(requireActivity(), minWidth)

        mRecyclerView?.layoutManager = layoutManager
        mRecyclerView?.addItemDecoration(
            CustomGridSpacingItemDecoration(
                UiCommon.dpToPx(ITEM_SPACE, resources),
                true
            )
        )
        mRecyclerView?.itemAnimator = DefaultItemAnimator()
        // mNotesAdapter is still null on the first view creation. It is assigned only in
        // requestNotesList, which runs from onStart after this method.
        mRecyclerView?.adapter = mNotesAdapter


        // With 5 notes the count text is "5". With 150 notes it is the "more" string resource,
        // since the size exceeds 100. With exactly 100 it stays "100". With a null or empty list
        // it stays "0".
        var noteCount = "0"
        selectedNoteGroup?.notes?.let { it ->
            if (it.isNotEmpty()) {
                noteCount = it.size.toString()
                if (it.size > 100) noteCount =
                    requireContext().getString(R.string.fragmentNotes_noteCountMoreText)

                // This is a cast, so mNoteList refers to the group's own list object rather than a
                // new list.
                mNoteList = (it as ArrayList<PWNote>?)!!
            }
        }
        val noteCountTitle =
            String.format(getString(R.string.fragmentProjectNotesCountTitle), noteCount)
        // The same count string feeds both the visible title and the accessibility description.
        requireView().fragmentNoteGroup_noteCount.text = noteCountTitle
        requireView().fragmentNoteGroup_noteCount.contentDescription = String.format(
            getString(R.string.fragmentProjectNotesCountContentDescription),
            noteCount
        )

        mCustomExceptionHandlerLayout =
            requireView().findViewById(R.id.fragmentNoteGroup_customExceptionHandlerLayout)
        mCustomExceptionHandlerLayout?.setCustomExceptionHandlerLayoutListener(object :
            CustomExceptionHandlerLayout.CustomExceptionHandlerLayoutListener {
            override fun reTry() {
                Log.d(TAG, "FragmentNoteGroup::retry called.")
                // A retry repeats the connectivity check, so the error stays visible while the
                // device is still offline.
                requestNotesList()
            }
        })

        initializeActionBar(selectedNoteGroup)
    }

    override fun onStart() {
        super.onStart()

        Log.d(TAG, "FragmentNoteGroup::onStop()")

        // Each time the fragment starts, the connectivity check runs again and the adapter is
        // rebuilt from the current mNoteList.
        requestNotesList()
    }

    // region - SwipeRefreshLayout.OnRefreshListener

    override fun onRefresh() {
        Log.d(TAG, "OnRefresh called.")
        requestNotesList()
    }

    // endregion

    // region - Private Functions

    private fun initializeActionBar(selectedNoteGroup: PWNote?) {
        requireView().fragmentNoteGroup_customActionBar.setCustomActionBarListener(object :
            CustomActionBar.CustomActionBarListener {
            override fun onActionbarClicked(menuItem: CustomActionBar.MenuItem, bundle: Bundle?) {
                when (menuItem) {
                    CustomActionBar.MenuItem.Left -> {
                        fragmentBaseInteractionListener?.onFragmentBaseInteraction(
                            FragmentBaseInteractions(FragmentBaseInteractions.ACTION_ON_BACK_PRESSED)
                        )
                    }

                    CustomActionBar.MenuItem.Right -> {
                        fragmentBaseInteractionListener?.onFragmentBaseInteraction(
                            FragmentBaseInteractions(FragmentBaseInteractions.ACTION_OPEN_NOTE_CREATE)
                        )
                    }

                    else -> {
                        Log.d(TAG, "Clicked item: $menuItem")
                    }
                }
            }
        })

        // Uses the group's noteTitle when a group was passed in, and the generic notes-group
        // string otherwise.
        val title = when {
            selectedNoteGroup != null -> {
                selectedNoteGroup.noteTitle
            }
            else -> getString(R.string.fragmentProjectNotesGroupTitle)
        }

        setCustomActionbarTitleWithNoteGroup(requireView().fragmentNoteGroup_customActionBar, title)

        requireView().fragmentNoteGroup_customActionBar.focusTitleView()
    }

    // Nothing is fetched here. The network check only decides whether mNoteList is shown or the
    // inline error replaces it. A fresh adapter is created and attached on every connected call.
    private fun requestNotesList() {
        if (UiCommon.isNetworkConnected(requireActivity())) {
            Log.d(TAG, "Loading group notes list.")

            showMainView()

            mNotesAdapter = AdapterNoteBook(mNoteList) { note ->
                Log.d(TAG, "Note selected: ${note.noteTitle}")

                openNoteView(note)
            }

            mRecyclerView?.adapter = mNotesAdapter

            // Clears the swipe indicator once the new adapter is attached.
            mRefreshLayout?.isRefreshing = false
        } else {
            hideMainView()
        }
    }

    private fun openNoteView(note: PWNote) {

        if (fragmentBaseInteractionListener != null) {
            val bundle = Bundle()
            // The receiver of ACTION_OPEN_NOTE_VIEW must read the note under this exact literal
            // key. It is not the KEY_SELECTED_NOTE_GROUP constant.
            bundle.putParcelable("bundle_key_selected_note", note)
            fragmentBaseInteractionListener?.onFragmentBaseInteraction(
                FragmentBaseInteractions(FragmentBaseInteractions.ACTION_OPEN_NOTE_VIEW),
                bundle
            )
        }
    }

    // Together with hideMainView, this keeps the grid/count pair and the exception layout mutually
    // exclusive on screen.
    private fun showMainView() {
        requireView().fragmentNoteGroup_swipeToRefreshLayout.visibility = View.VISIBLE
        requireView().fragmentNoteGroup_noteCount.visibility = View.VISIBLE

        mCustomExceptionHandlerLayout?.hideContainer()
    }

    private fun hideMainView() {
        requireView().fragmentNoteGroup_swipeToRefreshLayout.visibility = View.GONE
        requireView().fragmentNoteGroup_noteCount.visibility = View.GONE

        mCustomExceptionHandlerLayout?.showErrorInlineNetworkUnavailable()
    }

    // endregion

    companion object {
        val TAG: String = FragmentNoteGroup::class.java.simpleName

        private const val ITEM_SPACE = 10
        private const val MIN_ITEM_WIDTH = 172

        /**
         * Both newInstance(noteGroup) and onViewCreated use this key, so they stay in sync.
         */
        private const val KEY_SELECTED_NOTE_GROUP = "key_selected_note_group"

        @JvmStatic
        fun newInstance(): FragmentNoteGroup =
            FragmentNoteGroup()

        /**
         * Wraps the group in the arguments bundle so it is available when onViewCreated runs.
         */
        @JvmStatic
        fun newInstance(noteGroup: PWNote): FragmentNoteGroup {
            val fragment = FragmentNoteGroup()
            val bundle = Bundle()

            bundle.putParcelable(KEY_SELECTED_NOTE_GROUP, noteGroup)

            fragment.arguments = bundle
            return fragment
        }
    }
}
