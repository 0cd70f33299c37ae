/*
 * Implements the shared screen for adding or editing a note: a title field, an optional source, a
 * description, a colour, and a grid of clipped text and attached assets. Subclasses supply the
 * save, cancel, delete and asset-delete actions. They also call initUI, and in edit mode
 * updateValues, to fill the screen. Dialogs and the gallery report back through the listener
 * methods, which write into the m-prefixed fields and then redraw the matching views. The fields
 * are saved into the instance Bundle and restored in onCreate, so picks made in dialogs survive
 * recreation. mIsLoadingForTheFirstTime holds back the delayed accessibility focus moves until the
 * first fill of the screen has finished.
 */
package com.melvivik.writer.base.view.activity.note

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.melvivik.libs.media.gallery.model.GalleryItem
import com.melvivik.libs.media.gallery.model.MediaGallery
import com.melvivik.writer.base.R
import com.melvivik.writer.base.adapter.note.AdapterViewNoteAssets
import com.melvivik.writer.base.model.note.NoteAsset
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.CustomGridLayout
import com.melvivik.writer.base.util.ui.CustomGridSpacingItemDecoration
import com.melvivik.writer.base.util.ui.HtmlViewer
import com.melvivik.writer.base.util.ui.TextWatcherBase
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar
import com.melvivik.writer.base.util.ui.project.CustomNoteAssetLayout
import com.melvivik.writer.base.util.ui.project.CustomNoteColorLayout
import com.melvivik.writer.base.view.activity.ActivityBase
import com.melvivik.writer.base.view.dialog.DialogCustomAlert
import com.melvivik.writer.base.view.dialog.note.BottomSheetDialogSelectAssetType
import com.melvivik.writer.base.view.dialog.note.DialogEditNoteDescription
import com.melvivik.writer.base.view.dialog.note.DialogSelectSource
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.citation.PWCitationBase
import com.melvivik.writer.lib.projects.model.notes.PWNote
import com.melvivik.writer.lib.projects.model.notes.PWNoteAsset
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.melvivik.writer.lib.projects.tool.callback.citation.PWSingleCitationCallback

/**
 * Implements the click, source-dialog, description-dialog and asset-type-sheet listener interfaces
 * itself, so each of those dialogs is handed this activity and calls straight back into it.
 */
abstract class ActivityNoteEditBase : ActivityBase(), View.OnClickListener, DialogSelectSource.DialogSelectSourceListener, DialogEditNoteDescription.DialogEditNoteDescriptionListener, BottomSheetDialogSelectAssetType.DialogSelectAssetTypeListener
{
    companion object
    {
        private val TAG = ActivityNoteEditBase::class.java.simpleName

        // The request code passed to the media gallery. onActivityResult reads only results that
        // carry this code and hands every other code to the superclass.
        private const val REQ_CODE_SELECT_ITEM_FROM_GALLERY = 6886

        // Both values are in dp and go through UiCommon.dpToPx before use. The first is the
        // minimum cell width given to the grid layout, and the second is the spacing given to the
        // item decoration.
        private const val MIN_ITEM_WIDTH = 95
        private const val ITEM_SPACE = 10

        // SaveInstanceState parameter keys
        private const val KEY_NOTE_DESCRIPTION = "parcelable_key_note_description"
        private const val KEY_NOTE_CLIPPED_TEXT = "parcelable_key_note_clipped_text"
        private const val KEY_NOTE_SELECTED_SOURCE = "parcelable_key_note_selected_source"
        private const val KEY_NOTE_SELECTED_COLOR = "parcelable_key_note_selected_color"
        private const val KEY_NOTE_COLOR_SELECTOR_VISIBLE = "parcelable_key_note_color_selector_visible"
        private const val KEY_NOTE_SELECTED_ASSETS = "parcelable_key_note_selected_assets"
    }

    // Collects the gallery items picked here and any assets loaded by updateValues. It is
    // protected so subclasses can read it, and processOnSaveButtonClicked passes this same object,
    // not a copy, to onSaveButtonClicked.
    protected var mSelectedAssets = NoteAsset.AssetItems()


    // Set to the add-note title string in onCreate and replaced by initUI. Code later unwraps it
    // with !! as the title of alert dialogs.
    private var mActionbarTitle: String? = null

    private var mIsNoteColorSelectorVisible = false

    // Always holds a trimmed, non-blank description or the empty string, because
    // updateNoteDescription is the only code that assigns it outside of state restore.
    private var mNoteDescription = ""
    // Null means there is no clipped text. Together with the asset count, it decides whether the
    // asset grid is shown at all.
    private var mClippedText: String? = null
    private var mSelectedSource: PWCitationBase? = null
    // Holds the whole colour entry, not just the PWNote.NoteColor. Its displayName and colour
    // resource are used for drawing, and its noteColor is what gets saved.
    private var mSelectedNoteColor = CustomNoteColorLayout.getDefaultNoteColor()

    // Stays true while the screen is first being filled. While it is true, the delayed
    // TYPE_VIEW_FOCUSED events and the title focus after a citation fetch are skipped. initUI
    // clears it right away in add mode, and updateValues clears it at its own end in edit mode.
    private var mIsLoadingForTheFirstTime = true

    // Created lazily by initializeNoteAssetRecyclerView. The null check there makes sure the
    // layout manager and spacing decoration are attached only once, however often the grid is
    // refreshed.
    private var mRecyclerView: RecyclerView? = null

    // Called only after isInputValidated passes, with the trimmed title and the current
    // description, source, colour and assets.
    abstract fun onSaveButtonClicked(noteTitle: String, noteDescription: String, selectedSource: PWCitationBase? , noteColor: PWNote.NoteColor, selectedAssets: NoteAsset.AssetItems)
    abstract fun onCancelButtonClicked()
    abstract fun onDeleteButtonClicked()
    // Called when the delete control of an asset cell is tapped. This class removes nothing from
    // mSelectedAssets itself, so any removal and refresh is up to the subclass.
    abstract fun onDeleteNoteAssetButtonClicked(assetItemToDelete: NoteAsset.AssetItem)

    // Restores state before drawing anything. The updateNoteColor, setNoteColorSelector and
    // updateClippedTextAndAssetsLayout calls at the end then draw from either the restored or the
    // default values.
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_note_edit_base)

        UiCommon.setupSurface(findViewById(R.id.activityNoteEditBase_mainLinearLayout), this)

        mActionbarTitle = getString(R.string.activityNoteAddTitle)

        // This block runs only on recreation. Each read falls back to the field's first value, so
        // a missing key leaves the default in place, for example the description stays "".
        savedInstanceState?.let {

            mClippedText = savedInstanceState.getString(KEY_NOTE_CLIPPED_TEXT, null)
            mNoteDescription = savedInstanceState.getString(KEY_NOTE_DESCRIPTION, "")
            mSelectedSource = savedInstanceState.getParcelable(KEY_NOTE_SELECTED_SOURCE)
            // getParcelable returns null when the key is absent, so the default colour is used
            // again rather than leaving a null in a non-null field.
            mSelectedNoteColor = savedInstanceState.getParcelable(KEY_NOTE_SELECTED_COLOR) ?: CustomNoteColorLayout.getDefaultNoteColor()
            mIsNoteColorSelectorVisible = savedInstanceState.getBoolean(KEY_NOTE_COLOR_SELECTOR_VISIBLE, false)
            mSelectedAssets = savedInstanceState.getParcelable(KEY_NOTE_SELECTED_ASSETS) ?: mSelectedAssets


            // Retrieve references to the BottomSheetDialog
            val dialogFragment = supportFragmentManager.findFragmentByTag(BottomSheetDialogSelectAssetType.TAG)
            // A bottom sheet that was open before recreation is brought back by the fragment
            // manager. Re-registering this activity here lets a type picked on the restored sheet
            // still reach onAssetTypeSelected.
            val tempDialog = dialogFragment as? BottomSheetDialogSelectAssetType
            tempDialog?.setDialogSelectAssetTypeListener(this)

            // Puts focus on the main container after a restore instead of on the title field.
            findViewById<LinearLayout>(R.id.activityNoteEditBase_mainLinearLayout).requestFocus()
        }

        updateNoteColor(mSelectedNoteColor)
        // This runs while mIsLoadingForTheFirstTime is still true. So restoring a hidden palette
        // still posts the collapse announcement, but it does not post the delayed focus event.
        setNoteColorSelector(mIsNoteColorSelectorVisible)

        updateClippedTextAndAssetsLayout()
    }

    // Saves the same six fields that onCreate reads, under the same keys. A field added to one
    // method must also be added to the other, or it will be lost on rotation.
    override fun onSaveInstanceState(outState: Bundle)
    {
        outState.putString(KEY_NOTE_DESCRIPTION, mNoteDescription)
        outState.putString(KEY_NOTE_CLIPPED_TEXT, mClippedText)
        outState.putParcelable(KEY_NOTE_SELECTED_SOURCE, mSelectedSource)
        outState.putParcelable(KEY_NOTE_SELECTED_COLOR, mSelectedNoteColor)
        outState.putBoolean(KEY_NOTE_COLOR_SELECTOR_VISIBLE, mIsNoteColorSelectorVisible)
        outState.putParcelable(KEY_NOTE_SELECTED_ASSETS, mSelectedAssets)

        super.onSaveInstanceState(outState)
    }

    // Works out which control was tapped by comparing the view with each control looked up by id.
    // The add and edit buttons for source and for description lead to the same dialog. The colour
    // button and the colour label both toggle the palette.
    override fun onClick(view: View?)
    {
        if (view == findViewById<ImageButton>(R.id.activityNoteEditBase_noteAddSourceImageButton) || view == findViewById<ImageButton>(R.id.activityNoteEditBase_noteEditSourceImageButton)) {
            openSelectSourceDialog()
        } else if (view == findViewById<ImageButton>(R.id.activityNoteEditBase_noteAddAttachmentImageButton)) {
            openAttachmentOptionsSheet()
        } else if (view == findViewById<ImageButton>(R.id.activityNoteEditBase_noteAddDescriptionImageButton) || view == findViewById<ImageButton>(R.id.activityNoteEditBase_noteEditDescriptionImageButton)) {
            openAddDescriptionDialog()
        } else if (view == findViewById<ImageButton>(R.id.activityNoteEditBase_noteEditNoteColorImageButton) || view == findViewById<TextView>(R.id.activityNoteEditBase_noteColorTextView)) {
            setNoteColorSelector(!mIsNoteColorSelectorVisible)
        } else if (view == findViewById<LinearLayout>(R.id.activityNoteEditBase_noteDeleteNoteLinearLayout)) {
            onDeleteButtonClicked()
        }
    }

    // Handles only the gallery result. A cancelled pick or an empty Intent is just logged, and the
    // grid is refreshed only after an item was actually returned.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        if (requestCode == REQ_CODE_SELECT_ITEM_FROM_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val item = data.getParcelableExtra("param_key_gallery_item") as GalleryItem

                    // Add item if not already added on to the selected items
                    if (!mSelectedAssets.containsGalleryItem(item)) {
                        // A repeat pick is not added again. The user sees an alert instead, and
                        // the grid is redrawn in both cases.
                        mSelectedAssets.addGalleryItem(item)
                    } else {
                        showAssetAlreadyAddedMessage()
                    }

                    updateClippedTextAndAssetsLayout()
                } else {
                    Log.d(TAG, "Returned empty data.")
                }
            } else {
                Log.d(TAG, "User closed the gallery.")
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun showAssetAlreadyAddedMessage()
    {
        val title = getString(R.string.dialogCustom_noteAssetAlreadyAddedTitle)
        val message = getString(R.string.dialogCustom_noteAssetAlreadyAddedMessage)
        UiCommon.showAlertDialog(supportFragmentManager, title, message)
    }

    // Must run after onCreate because it looks up views from the inflated layout. It wires the
    // action bar, the palette and the click listeners, and decides add versus edit mode by
    // comparing actionBarTitle with the add-note title string. Any other title is treated as edit
    // mode.
    protected fun initUI(actionBarTitle: String)
    {
        updateToolbar(actionBarTitle)

        // The same EditText is both the view being listened to and the argument given to
        // TextWatcherBase.
        findViewById<EditText>(R.id.activityNoteEditBase_noteTitleEditText)
                .addTextChangedListener(TextWatcherBase(findViewById<EditText>(R.id.activityNoteEditBase_noteTitleEditText)))

        // Note color selection listener
        findViewById<CustomNoteColorLayout>(R.id.activityNoteEditBase_noteColorCustomLayout).setCustomNoteColorLayoutListener(object: CustomNoteColorLayout.CustomNoteColorLayoutListener {
            // A colour picked from the palette updates the label and closes the palette in one
            // step.
            override fun onNoteColorSelected(noteColorData: CustomNoteColorLayout.NoteColorData) {
                Log.d(TAG, "Selected color: ${noteColorData.displayName}")

                // Update UI to reflect the selected note color
               updateNoteColor(noteColorData)
                setNoteColorSelector(false)
            }
        })

        // Set Click Listeners
        findViewById<ImageButton>(R.id.activityNoteEditBase_noteAddSourceImageButton).setOnClickListener(this)
        findViewById<ImageButton>(R.id.activityNoteEditBase_noteEditSourceImageButton).setOnClickListener(this)
        findViewById<ImageButton>(R.id.activityNoteEditBase_noteAddAttachmentImageButton).setOnClickListener(this)
        findViewById<ImageButton>(R.id.activityNoteEditBase_noteAddDescriptionImageButton).setOnClickListener(this)
        findViewById<ImageButton>(R.id.activityNoteEditBase_noteEditDescriptionImageButton).setOnClickListener(this)
        findViewById<ImageButton>(R.id.activityNoteEditBase_noteEditNoteColorImageButton).setOnClickListener(this)
        findViewById<TextView>(R.id.activityNoteEditBase_noteColorTextView).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.activityNoteEditBase_noteDeleteNoteLinearLayout).setOnClickListener(this)

        // In add mode, the add buttons show and delete hides. In edit mode, all four source and
        // description buttons hide. updateSelectedSource and updateNoteDescription then run a few
        // lines below and set those buttons' visibility again from the current source and
        // description.
        if (actionBarTitle == getString(R.string.activityNoteAddTitle)) {
            // Display 'ADD' buttons
            findViewById<ImageButton>(R.id.activityNoteEditBase_noteAddSourceImageButton).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.activityNoteEditBase_noteEditSourceImageButton).visibility = View.GONE
            findViewById<ImageButton>(R.id.activityNoteEditBase_noteAddDescriptionImageButton).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.activityNoteEditBase_noteEditDescriptionImageButton).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activityNoteEditBase_noteDeleteNoteLinearLayout).visibility = View.GONE
        } else {
            // Editing an existing note: hide the source and description buttons, display the delete option
            findViewById<ImageButton>(R.id.activityNoteEditBase_noteAddSourceImageButton).visibility = View.GONE
            findViewById<ImageButton>(R.id.activityNoteEditBase_noteEditSourceImageButton).visibility = View.GONE
            findViewById<ImageButton>(R.id.activityNoteEditBase_noteAddDescriptionImageButton).visibility = View.GONE
            findViewById<ImageButton>(R.id.activityNoteEditBase_noteEditDescriptionImageButton).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activityNoteEditBase_noteDeleteNoteLinearLayout).visibility = View.VISIBLE
        }

        // Set fonts
        findViewById<TextView>(R.id.activityNoteEditBase_noteTitleTextView).typeface = UiCommon.getTypefaceMedium(this)
        findViewById<EditText>(R.id.activityNoteEditBase_noteTitleEditText).typeface = UiCommon.getTypefaceNormal(this)
        findViewById<TextView>(R.id.activityNoteEditBase_noteSourceLabelTextView).typeface = UiCommon.getTypefaceMedium(this)
        findViewById<TextView>(R.id.activityNoteEditBase_noteSourceTextView).typeface = UiCommon.getTypefaceNormal(this)
        findViewById<TextView>(R.id.activityNoteEditBase_noteAttachmentLabelTextView).typeface = UiCommon.getTypefaceMedium(this)

        findViewById<TextView>(R.id.activityNoteEditBase_noteDescriptionLabelTextView).typeface = UiCommon.getTypefaceMedium(this)
        findViewById<TextView>(R.id.activityNoteEditBase_noteColorLabelTextView).typeface = UiCommon.getTypefaceMedium(this)
        findViewById<TextView>(R.id.activityNoteEditBase_noteColorTextView).typeface = UiCommon.getTypefaceBold(this)
        findViewById<TextView>(R.id.activityNoteEditBase_noteDeleteNoteTextView).typeface = UiCommon.getTypefaceNormal(this)

        // Redraws from the fields, which may hold values restored in onCreate. This way a source
        // or description picked before recreation shows up again after initUI.
        updateSelectedSource(mSelectedSource)
        updateNoteDescription(mNoteDescription)

        initializeNoteAssetRecyclerView()

        // Runs after the source and description have been drawn, because the content descriptions
        // are built from the text those views now show.
        updateAccessibilityText()

            // Only the add-note title clears the first-load flag here. In edit mode the flag stays
            // true until updateValues finishes filling the screen.
            when (actionBarTitle) {
            getString(R.string.activityNoteAddTitle) -> {
                mIsLoadingForTheFirstTime = false
            }
        }
    }

    private fun initializeNoteAssetRecyclerView() {
        // Note assets RecyclerView
        if (mRecyclerView == null) {
            mRecyclerView = findViewById(R.id.activityNoteEditBase_assetsRecyclerView) as RecyclerView
            // The grid layout gets the minimum cell width in pixels, which lets it fit as many
            // columns as the width allows.
            val layoutManager = CustomGridLayout(this, UiCommon.dpToPx(MIN_ITEM_WIDTH, resources))
            mRecyclerView?.layoutManager = layoutManager
            mRecyclerView?.addItemDecoration(CustomGridSpacingItemDecoration(UiCommon.dpToPx(ITEM_SPACE, resources), false))
            mRecyclerView?.itemAnimator = DefaultItemAnimator()
        }
    }

    // Either hides the grid or gives it a fresh adapter. For example, clipped text null with zero
    // assets hides it, while clipped text "" with zero assets still shows it, because only null
    // counts as no clipped text.
    protected fun updateClippedTextAndAssetsLayout() {
        initializeNoteAssetRecyclerView()

        if (mClippedText == null && mSelectedAssets.assetItemsCount <= 0) {
            mRecyclerView?.visibility = View.GONE
        } else {
            mRecyclerView?.visibility = View.VISIBLE

            // A new adapter is built on each refresh rather than notifying the old one. It gets a
            // copy of the list: the note services remove each asset from mSelectedAssets once it
            // is uploaded, while this screen may still lay the grid out. The listener property is
            // already initialised, because properties are set at construction, before onCreate.
            val adapter = AdapterViewNoteAssets(mClippedText, ArrayList(mSelectedAssets.getAssetItems()), true, mCustomNoteAssetLayoutListener)
            // Swapping in a new adapter redraws every cell, so there is no need to track which
            // item changed.
            mRecyclerView?.adapter = adapter
        }


    }

    // Sets the title and routes the two action bar buttons: the left one goes to
    // onCancelButtonClicked and the right one goes through validation to save.
    private fun updateToolbar(actionBarTitle: String)
    {
        mActionbarTitle = actionBarTitle
        mActionbarTitle?.let {
            findViewById<CustomActionBar>(R.id.activityNoteEditBase_customActionBar).setTitle(mActionbarTitle!!)
        }

        findViewById<CustomActionBar>(R.id.activityNoteEditBase_customActionBar).setCustomActionBarListener(object: CustomActionBar.CustomActionBarListener {
            override fun onActionbarClicked(menuItem: CustomActionBar.MenuItem, bundle: Bundle?) {
                when (menuItem) {
                    CustomActionBar.MenuItem.Left -> {
                        onCancelButtonClicked()
                    }
                    CustomActionBar.MenuItem.Right -> {
                        processOnSaveButtonClicked()
                    }
                    else -> {
                        Log.d(TAG, "Clicked item: $menuItem")
                    }
                }
            }
        })

        findViewById<CustomActionBar>(R.id.activityNoteEditBase_customActionBar).focusTitleView()
    }

    // Validates before saving. The subclass's save method never sees a blank title, and the title
    // it gets has been trimmed, so "  Draft " arrives as "Draft".
    protected fun processOnSaveButtonClicked()
    {
        Log.d(TAG, "Processing on save...")
        if (isInputValidated()) {
            onSaveButtonClicked(findViewById<EditText>(R.id.activityNoteEditBase_noteTitleEditText).text.toString().trim(), mNoteDescription, mSelectedSource, mSelectedNoteColor.noteColor, mSelectedAssets)
        }
    }

    // Custom Note Asset layout listener, used to retrieve which asset was clicked or which delete asset button was clicked
    private val mCustomNoteAssetLayoutListener = object: CustomNoteAssetLayout.CustomNoteAssetLayoutListener() {
        // Taps on a cell are only logged. Nothing opens the asset.
        override fun onAssetClicked(mode: NoteAsset.Type, assetUrl: String?) {
            Log.d(TAG, "Note Asset clicked. Mode:$mode, AssetUrl:$assetUrl")
        }

        override fun onDeleteNoteAssetClicked(mode: NoteAsset.Type, assetItem: NoteAsset.AssetItem?) {
            super.onDeleteNoteAssetClicked(mode, assetItem)
            Log.d(TAG, "Note Delete note asset clicked. Mode:$mode, AssetName:${assetItem?.getAssetName()}")
            // A null assetItem is dropped, so the abstract delete callback always gets a non-null
            // item.
            assetItem?.let { onDeleteNoteAssetButtonClicked(it) }
        }
    }

    // Records the visibility state so onSaveInstanceState can keep it, then shows or hides the
    // palette. Each announcement is posted 100 ms later rather than sent right away.
    private fun setNoteColorSelector(shouldShow: Boolean)
    {
        Log.d(TAG, "Open Note Color Selector Clicked")

        if (shouldShow) {
            mIsNoteColorSelectorVisible = true

            findViewById<CustomNoteColorLayout>(R.id.activityNoteEditBase_noteColorCustomLayout).setVisibility(View.VISIBLE)

            Handler().postDelayed({
                BlCommon.announceForAccessibility(this@ActivityNoteEditBase, getString(R.string.activityNoteEditBase_ContentDescriptionColorPalletExpandedText))
            },100)
        } else {
            mIsNoteColorSelectorVisible = false

            findViewById<CustomNoteColorLayout>(R.id.activityNoteEditBase_noteColorCustomLayout).setVisibility(View.GONE)

            Handler().postDelayed({
                BlCommon.announceForAccessibility(this@ActivityNoteEditBase, getString(R.string.activityNoteEditBase_ContentDescriptionColorPalletCollapsedText))

            },100)


            // After a collapse, focus is sent back to the colour label 2000 ms later, but only
            // when accessibility is on and the first load is done. The first load also includes
            // the call from onCreate.
            if (BlCommon.isAccessibilityEnabled(this) && !mIsLoadingForTheFirstTime) {
                //Move focus to be after pallet is hidden
                Handler().postDelayed({
                    findViewById<TextView>(R.id.activityNoteEditBase_noteColorTextView).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                }, 2000)

            }
        }

    }

    // Disables both description buttons for 1000 ms, so taps during that time cannot open a second
    // dialog. The dialog starts with the current trimmed description.
    private fun openAddDescriptionDialog()
    {
        Log.d(TAG, "Open Add description Dialog Clicked")

        findViewById<ImageButton>(R.id.activityNoteEditBase_noteAddDescriptionImageButton).isEnabled = false
        findViewById<ImageButton>(R.id.activityNoteEditBase_noteEditDescriptionImageButton).isEnabled = false

        DialogEditNoteDescription.show(this, mNoteDescription, this)

        // enable the previously disabled buttons after 1 second
        Handler().postDelayed({
            findViewById<ImageButton>(R.id.activityNoteEditBase_noteAddDescriptionImageButton).isEnabled = true
            findViewById<ImageButton>(R.id.activityNoteEditBase_noteEditDescriptionImageButton).isEnabled = true

        }, 1000)
    }

    // This is the description dialog's callback, an overload separate from the abstract
    // five-argument onSaveButtonClicked. Blank text clears the description, because
    // updateNoteDescription treats it as empty.
    override fun onSaveButtonClicked(noteDescription: String?) {
        //fill Note Description with Edittext values
        updateNoteDescription(noteDescription)

        findViewById<LinearLayout>(R.id.activityNoteEditBase_mainLinearLayout).requestFocus()
    }

    // Opens the asset-type sheet only while mSelectedAssets still accepts more assets. Otherwise
    // it shows the limit alert, titled with the current action bar title.
    private fun openAttachmentOptionsSheet()
    {
        Log.d(TAG, "Open Attachment Options bottom sheet Clicked")

        if (mSelectedAssets.canAddMoreAssets()) {
            BottomSheetDialogSelectAssetType.showBottomSheetDialogSelectAssetType(supportFragmentManager, this)
        } else {
            Log.d(TAG, "Reached maximum number of attachments.")
            UiCommon.showAlertDialog(supportFragmentManager, mActionbarTitle!!, getString(R.string.dialogCustom_ErrorMessageMaxAssetsReached))
        }

    }

    // Only the three listed type codes open the media gallery. Any other code is ignored without a
    // log, and the gallery result comes back through onActivityResult with
    // REQ_CODE_SELECT_ITEM_FROM_GALLERY.
    override fun onAssetTypeSelected(type: NoteAsset.Type) {
        Log.d(TAG, "onAssetTypeSelected. AuthenticationServiceStatus: ${type.type}")

        when (type.type) {
            41,
            42,
            43 -> UiCommon.openMediaGallery(this, MediaGallery.Type(type.type), REQ_CODE_SELECT_ITEM_FROM_GALLERY)
        }
    }

    override fun onSelectAssetTypeDialogCanceled() {
        Log.d(TAG, "onSelectAssetTypeDialogCanceled.")
    }

    /**
     * Display a dialog for selecting the note's source
     */
    private fun openSelectSourceDialog()
    {
        // Uses the same 1000 ms button lockout as the description dialog, this time on the add and
        // edit source buttons.
        Log.d(TAG, "Open Select Source Dialog Clicked")

        // disable source buttons
        findViewById<ImageButton>(R.id.activityNoteEditBase_noteAddSourceImageButton).isEnabled = false
        findViewById<ImageButton>(R.id.activityNoteEditBase_noteEditSourceImageButton).isEnabled = false

        DialogSelectSource.show(supportFragmentManager, this)

        // enable the previously disabled buttons after 1 second
        Handler().postDelayed({
            findViewById<ImageButton>(R.id.activityNoteEditBase_noteAddSourceImageButton).isEnabled = true
            findViewById<ImageButton>(R.id.activityNoteEditBase_noteEditSourceImageButton).isEnabled = true

        }, 1000)
    }

    override fun onSourceSelected(source: PWCitationBase) {
        Log.v(TAG, "Selected Source: ${source.id}")
        updateSelectedSource(source)
    }

    // Fills the screen from an existing note. The title, description, clipped text, assets and
    // colour are applied right away. The source is fetched by id, so it appears only when its
    // callback runs.
    protected fun updateValues(noteTitle: String?, sourceId: String?, noteDescription: String?, noteColor: PWNote.NoteColor, clippedText: String?, assets: List<PWNoteAsset>?) {
        findViewById<EditText>(R.id.activityNoteEditBase_noteTitleEditText).setText(noteTitle)

        // An id that is null or "" skips the fetch. The add-source button is shown and the
        // progress bar hidden.
        if (!sourceId.isNullOrEmpty()) {
            findViewById<ProgressBar>(R.id.activityNoteEditBase_noteGetSourceProgressBar).visibility = View.VISIBLE
            //retrieve the citation using a serviceCitationCallback
            PWProjectService.fetchCitation(sourceId, object: PWSingleCitationCallback {
                override fun onRequestSingleCitationSuccess(citationBase: PWCitationBase) {
                    Log.d(TAG, "Received note citation.")
                    //stop loading
                    findViewById<ProgressBar>(R.id.activityNoteEditBase_noteGetSourceProgressBar).visibility = View.GONE

                    //fill Selected Source View
                    updateSelectedSource(citationBase)

                    // The title is focused after 2500 ms only when accessibility is on and the
                    // first load has been marked finished by the time the citation arrives.
                    if (BlCommon.isAccessibilityEnabled(this@ActivityNoteEditBase) && !mIsLoadingForTheFirstTime) {
                        //Give Accessibility focus to the title after 2.5 secs
                        findViewById<CustomActionBar>(R.id.activityNoteEditBase_customActionBar).focusTitleView(2500)

                    }
                }

                // A failed fetch leaves mSelectedSource as it was. The user gets a snackbar, not a
                // dialog.
                override fun onRequestSingleCitationError(errorEvent: PWErrorEvent) {
                    // stop loading
                    findViewById<ProgressBar>(R.id.activityNoteEditBase_noteGetSourceProgressBar).visibility = View.GONE

                    Log.d(TAG, "Error retrieving citation for note.")

                    // show error to user
                    UiCommon.showSnackBar(findViewById(R.id.activityNoteEditBase_mainLinearLayout), getString(R.string.dialogCustom_ErrorMessageUnableToLoadSourceForANote) )
                }
            })
        } else {
            // Display button to add source
            findViewById<ImageButton>(R.id.activityNoteEditBase_noteAddSourceImageButton).visibility = View.VISIBLE

            findViewById<ProgressBar>(R.id.activityNoteEditBase_noteGetSourceProgressBar).visibility = View.GONE

            Log.d(TAG, "No sources attached to the note.")
        }

        updateNoteDescription(noteDescription)

        mClippedText = clippedText
        // Assets are added to whatever mSelectedAssets already holds. An empty or null list adds
        // nothing.
        if (assets != null && assets.isNotEmpty()) {
            mSelectedAssets.addNoteAssets(assets as ArrayList<PWNoteAsset>) // Cast the List to an ArrayList
        }
        updateClippedTextAndAssetsLayout()

        // Set note color
        updateNoteColor(CustomNoteColorLayout.getNoteColor(noteColor))

        // Cleared last, after all the views above have been filled, so their focus moves stay off
        // during that fill.
        mIsLoadingForTheFirstTime = false
    }


    /**
     * Shows the selected source, or the add source button when there is none
     * @param source The selected source
     */
    private fun updateSelectedSource(source: PWCitationBase?)
    {
        // The one method that sets mSelectedSource, apart from state restore. Passing null clears
        // the source and puts back the add button. A non-null source is drawn as HTML in the
        // source text view.
        mSelectedSource = source
        mSelectedSource?.let {

            // Display the selected source text
            findViewById<TextView>(R.id.activityNoteEditBase_noteSourceTextView).visibility = View.VISIBLE
            HtmlViewer.setTextOfATextView(findViewById<TextView>(R.id.activityNoteEditBase_noteSourceTextView), mSelectedSource?.citation)

            // hide add source button, edit is visible
            findViewById<ImageButton>(R.id.activityNoteEditBase_noteAddSourceImageButton).visibility = View.GONE
            findViewById<ImageButton>(R.id.activityNoteEditBase_noteEditSourceImageButton).visibility = View.VISIBLE

            // Focus moves to the new source after 2000 ms, but not during the first load.
            if (BlCommon.isAccessibilityEnabled(this) && !mIsLoadingForTheFirstTime) {
                //Move focus to source TxT after entering in source
                Handler().postDelayed({
                    findViewById<TextView>(R.id.activityNoteEditBase_noteSourceTextView).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                }, 2000)
            }
        } ?:
        run {
            // hide the text view
            findViewById<TextView>(R.id.activityNoteEditBase_noteSourceTextView).visibility = View.GONE

            // display the add source button
            findViewById<ImageButton>(R.id.activityNoteEditBase_noteAddSourceImageButton).visibility = View.VISIBLE

            // hide the edit source button
            findViewById<ImageButton>(R.id.activityNoteEditBase_noteEditSourceImageButton).visibility = View.GONE
        }


        // Both branches end by hiding the keyboard and rebuilding the accessibility text, because
        // the source text the descriptions are built from may have changed.
        UiCommon.hideSoftKeyboard(this)
        updateAccessibilityText()
    }


    // Normalises the description before storing it. "  Notes  " is kept as "Notes" and shows the
    // edit button, while null or "   " stores "" and shows the add button.
    private fun updateNoteDescription(noteDescription: String?)
    {
        noteDescription?.takeUnless { it.trim().isEmpty() }?.let {
            mNoteDescription = it.trim()

            findViewById<TextView>(R.id.activityNoteEditBase_noteDescriptionTextView).visibility = View.VISIBLE
            HtmlViewer.setTextOfATextView(findViewById<TextView>(R.id.activityNoteEditBase_noteDescriptionTextView), it.trim())

            findViewById<ImageButton>(R.id.activityNoteEditBase_noteAddDescriptionImageButton).visibility = View.GONE
            findViewById<ImageButton>(R.id.activityNoteEditBase_noteEditDescriptionImageButton).visibility = View.VISIBLE

            // Focus moves to the description after 2000 ms, but not during the first load.
            if (BlCommon.isAccessibilityEnabled(this)&& !mIsLoadingForTheFirstTime) {
                //Move focus to description TxT after entering in description View
                Handler().postDelayed({
                    findViewById<TextView>(R.id.activityNoteEditBase_noteDescriptionTextView).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                }, 2000)
            }

        } ?: run {
            mNoteDescription = ""

            findViewById<TextView>(R.id.activityNoteEditBase_noteDescriptionTextView).visibility = View.GONE

            findViewById<ImageButton>(R.id.activityNoteEditBase_noteAddDescriptionImageButton).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.activityNoteEditBase_noteEditDescriptionImageButton).visibility = View.GONE
        }

        UiCommon.hideSoftKeyboard(this)

        updateAccessibilityText()
    }

    // Stores the entry and paints the label with its name and background colour. Text is black
    // only when displayName is exactly "ORANGE" and white for every other colour.
    private fun updateNoteColor(noteColorData: CustomNoteColorLayout.NoteColorData)
    {
        mSelectedNoteColor = noteColorData

        findViewById<TextView>(R.id.activityNoteEditBase_noteColorTextView).text = mSelectedNoteColor.displayName

        if (mSelectedNoteColor.displayName == "ORANGE") {
            setTextColor(findViewById<TextView>(R.id.activityNoteEditBase_noteColorTextView), R.color.colorBlack)
        } else {
            setTextColor(findViewById<TextView>(R.id.activityNoteEditBase_noteColorTextView), R.color.colorWhite)
        }

        // Below API 23 the single-argument getColor is used, and from API 23 the theme-aware
        // version with a null theme. setTextColor follows the same split.
        if (Build.VERSION.SDK_INT >= 23) {
            findViewById<TextView>(R.id.activityNoteEditBase_noteColorTextView).setBackgroundColor(resources.getColor(mSelectedNoteColor.color, null))
        } else {
            @Suppress("DEPRECATION")
            findViewById<TextView>(R.id.activityNoteEditBase_noteColorTextView).setBackgroundColor(resources.getColor(mSelectedNoteColor.color))
        }

        updateAccessibilityText()
    }

    @Suppress("DEPRECATION")
    private fun setTextColor(textView: TextView, colorResId: Int) {
        if (Build.VERSION.SDK_INT >= 23) {
            textView.setTextColor(resources.getColor(colorResId, null))
        } else {
            textView.setTextColor(resources.getColor(colorResId))
        }
    }

    // Checks only that the trimmed title is not empty. On failure it shows an alert, moves focus
    // to the title field and returns false, so nothing is saved.
    protected fun isInputValidated(): Boolean
    {
        if (findViewById<EditText>(R.id.activityNoteEditBase_noteTitleEditText).text.toString().trim().isEmpty()) {
            DialogCustomAlert.show(supportFragmentManager, mActionbarTitle!!, getString(R.string.dialogCustom_ErrorInvalidNoteTitle))
            findViewById<EditText>(R.id.activityNoteEditBase_noteTitleEditText).requestFocus()
            return false
        }
        return true
    }

    // Take care of setting up Accessibility text for all elements of this screen that need it
    private fun updateAccessibilityText() {
        // Does nothing when accessibility is off. Content descriptions are then only set when some
        // later call runs with it on.
        if (BlCommon.isAccessibilityEnabled(this)) {
            // The three text views get their descriptions first. The edit-button lines below read
            // those descriptions, so each button's description ends with its text view's
            // description, which reads e.g. "[button text] [selected text] [colour name] [open
            // text]", and moving a button line above its text view line would make it use the old
            // value.
            findViewById<TextView>(R.id.activityNoteEditBase_noteColorTextView).contentDescription = getString(R.string.activityNoteEditBase_ContentDescriptionColorSelectedText) + " " + findViewById<TextView>(R.id.activityNoteEditBase_noteColorTextView).text + " " + getString(R.string.activityNoteEditBase_ContentDescriptionOpenColorPalletText)
            findViewById<TextView>(R.id.activityNoteEditBase_noteSourceTextView).contentDescription = getString(R.string.activityNoteEditBase_ContentDescriptionSourceSelectedText) + " " + findViewById<TextView>(R.id.activityNoteEditBase_noteSourceTextView).text
            findViewById<TextView>(R.id.activityNoteEditBase_noteDescriptionTextView).contentDescription = getString(R.string.activityNoteEditBase_ContentDescriptionDescriptionAddedText) + " " + findViewById<TextView>(R.id.activityNoteEditBase_noteDescriptionTextView).text
            findViewById<ImageButton>(R.id.activityNoteEditBase_noteEditSourceImageButton).contentDescription = getString(R.string.activityNoteEditBase_noteEditSourceButtonContentDescriptionText) + " " + findViewById<TextView>(R.id.activityNoteEditBase_noteSourceTextView).contentDescription
            findViewById<ImageButton>(R.id.activityNoteEditBase_noteEditDescriptionImageButton).contentDescription = getString(R.string.activityNoteEditBase_noteEditDescriptionButtonContentDescriptionText) + " " + findViewById<TextView>(R.id.activityNoteEditBase_noteDescriptionTextView).contentDescription
            findViewById<ImageButton>(R.id.activityNoteEditBase_noteEditNoteColorImageButton).contentDescription = getString(R.string.activityNoteEditBase_noteEditColorButtonContentDescriptionText) + " " + findViewById<TextView>(R.id.activityNoteEditBase_noteColorTextView).contentDescription
        }
    }

}
