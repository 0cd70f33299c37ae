/*
 * Shows one note passed in as a Parcelable argument: its title, HTML description, colour, source
 * citation and a grid of attachments and clipped text. newInstance stores the note in the
 * arguments, and onViewCreated reads it back and hands it to updateNoteUI and then to
 * initializeActionBar. updateNoteUI starts a citation fetch through PWProjectService and shows a
 * spinner. The result comes back to the two methods marked @Subscribe, which Otto calls only while
 * this object is registered on a bus. Each of those methods hides the spinner again, then shows
 * either the citation text or an error snackbar.
 */
package com.melvivik.writer.base.view.fragment.notes

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.melvivik.libs.media.gallery.util.ui.UiMCommon
import com.melvivik.libs.media.gallery.view.activity.ActivityViewImage
import com.melvivik.mii.mediaplayertest.mediaplayer.view.activity.ActivityAudioFullScreen
import com.melvivik.mii.mediaplayertest.mediaplayer.view.activity.ActivityVideoFullScreen
import com.melvivik.writer.base.R
import com.melvivik.writer.base.adapter.note.AdapterViewNoteAssets
import com.melvivik.writer.base.model.note.NoteAsset
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.ui.CustomGridLayout
import com.melvivik.writer.base.util.ui.CustomGridSpacingItemDecoration
import com.melvivik.writer.base.util.ui.HtmlViewer
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar
import com.melvivik.writer.base.util.ui.project.CustomNoteAssetLayout
import com.melvivik.writer.base.view.dialog.note.DialogViewClippedText
import com.melvivik.writer.base.view.fragment.FragmentBase
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.citation.response.PWCitationResponse
import com.melvivik.writer.lib.projects.model.notes.PWNote
import com.melvivik.writer.lib.projects.model.notes.PWNoteAsset
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.squareup.otto.Subscribe

/**
 * This is Fragment to View a note.
 */
class FragmentViewNote : FragmentBase() {

    /**
     * Set on the first call to initializeNoteAssetRecyclerView, which compares it by identity to
     * decide whether the list still needs its one-time setup; updateNoteUI reaches the list only
     * through this field.
     */
    private var mRecyclerView: RecyclerView? = null

    /**
     * Handed to AdapterViewNoteAssets so that tapping an asset opens the viewer for its type. The
     * image, video and audio branches do nothing when assetUrl is null, and any type code not
     * listed falls through without any action.
     */
    private val mCustomNoteAssetLayoutListener = object:CustomNoteAssetLayout.CustomNoteAssetLayoutListener() {
        override fun onAssetClicked(mode: NoteAsset.Type, assetUrl: String?) {
            // Asset type codes: 41 image, 42 video, 43 audio, 44 not compatible.
            when (mode.type) {
                41 -> {
                    assetUrl?.let {
                        // The screen view is logged before the image viewer is launched, so it is
                        // recorded once for each tap.
                        EventLogger.getInstance(activity!!).pushScreenViewEvent(activity!!, ActivityViewImage.TAG, "Projects: Note Image");
                        UiMCommon.openActivityViewImage(activity!!, it, getString(R.string.fragmentNoteView_NoteImageText));
                    }
                }

                42 -> {
                    assetUrl?.let {
                        EventLogger.getInstance(activity!!).pushScreenViewEvent(activity!!, ActivityVideoFullScreen::class.java.simpleName, "Projects: Note Video");
                        UiCommon.playVideo(activity!!, it, "", true);
                    }
                }

                43 -> {
                    assetUrl?.let {
                        EventLogger.getInstance(activity!!).pushScreenViewEvent(activity!!, ActivityAudioFullScreen::class.java.simpleName, "Projects: Note Audio");
                        UiCommon.playAudio(activity!!, it, true);
                    }
                }

                // The URL is ignored here. The activity and context non-null assertions throw if
                // the fragment is no longer attached when the tap arrives.
                44 -> {
                    UiCommon.showAssetNotCompatibleDialog(activity?.supportFragmentManager!!, context!!);
                }
            }
        }
    }

    companion object {

        /**
         * newInstance writes the note under this key and onViewCreated reads it back, so both
         * sides must use this same constant.
         */
        private const val KEY_SELECTED_NOTE = "key_selected_note";
        val TAG: String = FragmentViewNote::class.java.simpleName;

        // RecyclerView properties
        private const val MIN_ITEM_WIDTH = 95;

        // RecyclerView Item properties
        private const val ITEM_SPACE = 10; // Set item space in dps.

        /**
         * Factory method to create/instantiate FragmentViewNote class with default arguments.
         *
         * @return The newly created FragmentViewNote instance.
         */
        fun newInstance(): FragmentViewNote {
            // No arguments are set, so onViewCreated gets a null note. updateNoteUI then changes
            // nothing, and the action bar shows the default title string.
            return FragmentViewNote();
        }

        /**
         * Factory method to create/instantiate FragmentViewNote class.
         *
         * @return The newly created FragmentViewNote instance.
         */
        fun newInstance(selectedNote: PWNote): FragmentViewNote {
            val fragment = FragmentViewNote();

            val bundle = Bundle();
            bundle.putParcelable(FragmentViewNote.KEY_SELECTED_NOTE, selectedNote);
            // Arguments are kept across fragment recreation, so the note is still available after
            // a configuration change.
            fragment.arguments = bundle;

            return fragment;
        }
    }

    //region Fragment methods
    /**
     * Override life cycle method called for fragment creation.
     *
     * @param inflater Inflater
     * @param container container
     * @param savedInstanceState Bundle
     * @return View for the fragment
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_view_note, container, false);
    }

    /**
     * Override life cycle method to initialize view component references.
     * @param view the view
     * @param savedInstanceState Bundle
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stays null when there are no arguments or the key is missing; both later calls accept
        // null.
        var mSelectedNote: PWNote? = null;
        if (arguments != null) {
            mSelectedNote = arguments?.getParcelable(KEY_SELECTED_NOTE);
        }

        // Only the four section headings get the medium typeface; the body text views keep their
        // layout defaults.
        val typefaceMedium = UiCommon.getTypefaceMedium(context!!);
        requireView().findViewById<TextView>(R.id.fragmentNoteView_noteTitle).typeface = typefaceMedium;
        requireView().findViewById<TextView>(R.id.fragmentNoteView_descriptionTitle).typeface = typefaceMedium;
        requireView().findViewById<TextView>(R.id.fragmentNoteViewItem_attachmentTitle).typeface = typefaceMedium;
        requireView().findViewById<TextView>(R.id.fragmentNoteView_noteSourceTextTitle).typeface = typefaceMedium;

        updateNoteUI(mSelectedNote);
        initializeActionBar(mSelectedNote);
    }

    override fun onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a full-screen image or video viewer logs the
        // note details screen again.
        EventLogger.getInstance(context!!).pushScreenViewEvent(activity!!, TAG, "Projects: Note Details");
    }
    //endregion

    //region View methods
    /**
     * Method to initialize actionBar with a title and corresponding options.
     */
    private fun initializeActionBar(selectedNote: PWNote?) {
        // Handle action-bar clicks.
        requireView().findViewById<CustomActionBar>(R.id.fragmentNote_customActionBar).setCustomActionBarListener(object : CustomActionBar.CustomActionBarListener {
            override fun onActionbarClicked(menuItem: CustomActionBar.MenuItem, data: Bundle?) {
                when(menuItem) {
                    CustomActionBar.MenuItem.Left -> {
                        // The back and edit actions are sent to the host through the optional
                        // listener; if no listener is set, the click is dropped.
                        fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBase.FragmentBaseInteractions(FragmentBase.FragmentBaseInteractions.ACTION_ON_BACK_PRESSED));
                    }
                    CustomActionBar.MenuItem.Right -> {
                        fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBase.FragmentBaseInteractions(FragmentBase.FragmentBaseInteractions.ACTION_OPEN_NOTE_EDIT));
                    }
                    else -> {
                        // Action bar items other than Left and Right are only logged.
                        Log.d(TAG, "Clicked item: " + menuItem );
                    }
                }
            }
        });

        // Falls back to a string resource only when no note was passed, not when the note's title
        // is empty.
        val title = if (selectedNote != null) {
            selectedNote.noteTitle;
        } else {
            getString(R.string.fragmentNoteViewTitleText);
        }

        val actionBarTitle = requireView().findViewById<CustomActionBar>(R.id.fragmentNote_customActionBar);
        setCustomActionbarTitleWithNoteTitle(actionBarTitle, title);

        requireView().findViewById<CustomActionBar>(R.id.fragmentNote_customActionBar).focusTitleView();
    }

    private fun initializeNoteAssetRecyclerView() {
        // The guard makes sure the layout manager and item decoration are set up once per list
        // view. Adding CustomGridSpacingItemDecoration a second time would stack the spacing.
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.fragmentNoteViewItem_assetsRecyclerView);
        // A recreated fragment view holds a new RecyclerView instance, so the identity check fails
        // and the new list gets its own setup; the same instance is skipped.
        if(mRecyclerView !== recyclerView) {
            mRecyclerView = recyclerView;
            // The minimum item width is converted from dp to pixels for the current screen density
            // before it is given to CustomGridLayout.
            val layoutManager = CustomGridLayout(activity!!, UiCommon.dpToPx(MIN_ITEM_WIDTH, resources));
            mRecyclerView?.layoutManager = layoutManager;
            // Item spacing is also converted from dp to pixels, so the gaps keep the same physical
            // size across densities.
            mRecyclerView?.addItemDecoration(CustomGridSpacingItemDecoration(UiCommon.dpToPx(ITEM_SPACE, resources), false));
            mRecyclerView?.itemAnimator = DefaultItemAnimator();
        }
    }

    /**
     * Helper method to update note UI.
     * @param selectedNote - Note object to update.
     */
    private fun updateNoteUI(selectedNote: PWNote?) {
        // With a null note every view keeps its layout state, including the spinner, the source
        // text and the asset list.
        if (selectedNote != null) {
            requireView().findViewById<TextView>(R.id.fragmentNoteView_title).text = selectedNote.noteTitle;
            HtmlViewer.setTextOfATextView(requireView().findViewById<TextView>(R.id.fragmentNoteView_descriptionText), selectedNote.noteDescription);

            var color = selectedNote.getNoteColorInt();
            requireView().findViewById<View>(R.id.fragmentNoteViewItem_noteColor).setBackgroundColor(color);

            // The spinner stays visible until one of the @Subscribe handlers hides it. With no
            // citation id it is hidden at once, and the source text keeps its layout visibility.
            if (!selectedNote.getCitationId().isNullOrEmpty()) {
                requireView().findViewById<ProgressBar>(R.id.fragmentNoteView_progressBarLoading).visibility = View.VISIBLE;
                // getCitationId is called a second time here; the non-null assertion relies on it
                // returning the same value as in the check above.
                PWProjectService.fetchCitation(selectedNote.getCitationId()!!);
            } else {
                requireView().findViewById<ProgressBar>(R.id.fragmentNoteView_progressBarLoading).visibility = View.GONE;
                Log.d(TAG, "No sources attached to the note.");
            }

            // Must come before the visibility and adapter calls below, because mRecyclerView is
            // null until this runs and the calls through ?. would be skipped.
            initializeNoteAssetRecyclerView();

            var noteClippedText: String? = null;
            // Clipped text is passed on only when the noteClipper flag is set; otherwise it stays
            // null even if clippedText holds content.
            if (selectedNote.noteClipper) {
                noteClippedText = selectedNote.clippedText.toString();
            }

            val noteAssetItems = NoteAsset.AssetItems();
            // Assets are added only when hasAssets is true, so a false flag gives an empty item
            // list whatever assets holds.
            if(selectedNote.hasAssets) {
                noteAssetItems.addNoteAssets(selectedNote.assets as ArrayList<PWNoteAsset>);
            }

            // Example: a clipped note with no assets gives a non-null noteClippedText and a count
            // of 0, so the list is still shown. An unclipped note with no assets hides it.
            if(noteClippedText != null || noteAssetItems.assetItemsCount > 0) {
                mRecyclerView?.visibility = View.VISIBLE;

                // A new adapter is built on every call. Tapping the clipped text entry opens a
                // dialog with that text.
                val viewNoteAssetsAdapter = AdapterViewNoteAssets(noteClippedText, noteAssetItems.getAssetItems(), false, mCustomNoteAssetLayoutListener, object : AdapterViewNoteAssets.AdapterViewNoteAssetsListener{
                    override fun onClippedTextViewClicked(clippedText: String?) {
                        DialogViewClippedText.show(activity!!.supportFragmentManager, clippedText);
                    }
                });
                mRecyclerView?.adapter = viewNoteAssetsAdapter;
            } else {
                // Hide note assets view.
                mRecyclerView?.visibility = View.GONE;
            }
        }
    }
    //endregion

    //region Event response handler methods
    /**
     * A listener for successful note response.
     */
    @Subscribe
    fun onSuccessfulViewNoteSource(response: PWCitationResponse.SingleCitationResponse) {
        // Reacts to any SingleCitationResponse posted while subscribed; it does not compare the
        // response to this note's citation id.
        Log.d(TAG, "Received note citation.");
        requireView().findViewById<ProgressBar>(R.id.fragmentNoteView_progressBarLoading).visibility = View.GONE;

        requireView().findViewById<TextView>(R.id.fragmentNoteView_noteSourceText).visibility = View.VISIBLE;
        // The source text view starts hidden or keeps its layout state until this point, and the
        // citation is rendered as HTML.
        HtmlViewer.setTextOfATextView(requireView().findViewById<TextView>(R.id.fragmentNoteView_noteSourceText), response.citationBase.citation);
    }

    /**
     * A listener for unsuccessful note response.
     * @param error A PWErrorEvent object.
     */
    @Subscribe
    fun onUnsuccessfulViewNoteResponse(error: PWErrorEvent) {
        // The combined message goes only to the log; the user sees the fixed snackbar text below.
        val errorMessage = getString(R.string.dialogCustom_ErrorMessageDefaultText) + " " + error.errorMessage;
        Log.d(TAG, errorMessage);

        // Hiding the spinner here matches the success path, so a failed fetch does not leave it
        // spinning.
        requireView().findViewById<ProgressBar>(R.id.fragmentNoteView_progressBarLoading).visibility = View.GONE;

        Log.d(TAG, "error retrieving citation in note.");

        // The snackbar is anchored to the card view found in this fragment's layout.
        UiCommon.showSnackBar(requireView().findViewById<CardView>(R.id.fragmentNotebookItem_CardView), getString(R.string.dialogCustom_ErrorMessageUnableToLoadSourceForANote));
    }
    //endregion
}
