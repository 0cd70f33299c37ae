/*
 * Shows a bottom sheet where the user picks how an asset list is sorted, as an integer code, and
 * reports the pick to a listener. The companion helper creates the fragment and calls the three
 * setters before show, so the code, screen tag and listener are in place when onViewCreated runs.
 * onCreateView forces the sheet fully open. onViewCreated styles the rows, wires clicks, restores
 * saved state, hides the row that does not apply to the screen tag and then marks the current
 * code. A row click toggles or switches the code, reports it and dismisses; cancelling or hiding
 * the sheet reports a cancel instead.
 */
package com.melvivik.writer.base.view.dialog.guide

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.view.fragment.guide.FragmentAssetBase

//region PUBLIC CLASSES
class BottomSheetDialogSortAssets : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Holds the tag passed to show and the Bundle keys under which onSaveInstanceState stores the
     * two restorable fields.
     */
    companion object {

        val TAG: String = BottomSheetDialogSortAssets::class.java.simpleName

        const val KEY_SORT_BY = "key_sort_by"
        const val KEY_CURRENT_SCREEN_NAME = "key_current_screen_name"

        /**
         * Shows a bottom sheet dialog that lets the user choose how the asset list is sorted
         */
        fun showBottomSheetDialogSortAssets(
            supportFragmentManager: FragmentManager,
            currentScreenTag: String,
            sortBy: Int,
            listener: DialogSortAssetsListener
        ) {
            // The setters run before show because the fragment's views do not exist yet;
            // onViewCreated reads the fields they fill later. Example: sortBy 703 with the
            // bookmarks tag opens the sheet with the title row marked by a down arrow, and the
            // date row shown in place of relevance.
            val dialogFragment = BottomSheetDialogSortAssets()
            dialogFragment.setSortMode(sortBy)
            dialogFragment.setCurrentScreenTag(currentScreenTag)
            dialogFragment.setDialogSortAssetsListener(listener)
            dialogFragment.show(supportFragmentManager, TAG)
        }
    }

    //region PRIVATE CLASS VARIABLES
    // 700/701 relevance, 702/703 title, 704/705 date created
    private var mSortBy = 701
    /**
     * Nullable because it is filled only through the setter. Every call site checks it, so with no
     * listener a pick still dismisses the sheet but reports nothing. Only the code and the screen
     * tag are written to the saved state, not this field.
     */
    private var mListener: DialogSortAssetsListener? = null
    /**
     * Decides which rows are shown. The bookmarks tag shows the date row and hides relevance, and
     * any other tag does the reverse.
     */
    private var mCurrentScreenTag: String = FragmentAssetBase.TAG_FRAGMENT_ASSETS
    //endregion

    //region ABSTRACT METHODS FOR INTERACTION WITH HOSTING ACTIVITY
    interface DialogSortAssetsListener {
        /**
         * Called from onClick with the new code after the toggle, just before the sheet dismisses.
         */
        fun onDialogSortModeSelected(sortBy: Int)
        /**
         * Called from onCancel and when the sheet reaches the hidden state, but never after a row
         * click.
         */
        fun onDialogSortAssetsCanceled()
    }
    //endregion

    //region LIFECYCLE
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.bottom_sheet_dialog_sort_assets, container, false)
        // The listener is never removed, so it runs on every global layout pass of this view. Each
        // pass looks up the dialog's sheet container again, and that container exists only once
        // the dialog has laid it out.
        view?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val dialog = dialog as BottomSheetDialog
                val bottomSheet =
                    dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)!!
                val behavior = BottomSheetBehavior.from(bottomSheet)
                // Expanding and setting the peek height to zero makes the sheet open fully at
                // once, and the collapsed state has no visible height.
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.peekHeight = 0
            }
        })

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The state callback is attached to the behavior of the layout's main LinearLayout, not to
        // the dialog container that onCreateView expands.
        val bottomSheet = requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogSortAssets_mainLinearLayout)
        val mainBehavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheet)
        mainBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback)

        // Label typefaces come from UiCommon. The date row's label is not given one here, so only
        // updateInitialSelection changes it.
        val bottomSheetDialogSortAssets_titleTextView = requireView().findViewById<TextView>(R.id.bottomSheetDialogSortAssets_titleTextView)
        bottomSheetDialogSortAssets_titleTextView.typeface = UiCommon.getTypefaceMedium(context!!)

        val bottomSheetDialogSortAssets_sortByRelevanceTextView = requireView().findViewById<TextView>(R.id.bottomSheetDialogSortAssets_sortByRelevanceTextView)
        bottomSheetDialogSortAssets_sortByRelevanceTextView.typeface = UiCommon.getTypefaceNormal(context!!)

        val bottomSheetDialogSortAssets_sortByTitleTextView = requireView().findViewById<TextView>(R.id.bottomSheetDialogSortAssets_sortByTitleTextView)
        bottomSheetDialogSortAssets_sortByTitleTextView.typeface = UiCommon.getTypefaceNormal(context!!)

        val bottomSheetDialogSortAssets_sortByDateCreatedImageView =
            requireView().findViewById<ImageView>(R.id.bottomSheetDialogSortAssets_sortByDateCreatedImageView)
        // All three arrows start invisible, and updateInitialSelection shows only the one for the
        // current code.
        bottomSheetDialogSortAssets_sortByDateCreatedImageView.visibility = View.INVISIBLE

        val bottomSheetDialogSortAssets_sortByRelevanceImageView =
            requireView().findViewById<ImageView>(R.id.bottomSheetDialogSortAssets_sortByRelevanceImageView)
        bottomSheetDialogSortAssets_sortByRelevanceImageView.visibility = View.INVISIBLE

        val bottomSheetDialogSortAssets_sortByTitleImageView =
            requireView().findViewById<ImageView>(R.id.bottomSheetDialogSortAssets_sortByTitleImageView)
        bottomSheetDialogSortAssets_sortByTitleImageView.visibility = View.INVISIBLE

        val bottomSheetDialogSortAssets_sortByRelevanceLinearLayout =
            requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogSortAssets_sortByRelevanceLinearLayout)
        // Each row routes to onClick, which tells the rows apart by comparing the clicked view
        // with a fresh lookup of each row.
        bottomSheetDialogSortAssets_sortByRelevanceLinearLayout.setOnClickListener(this)

        val bottomSheetDialogSortAssets_sortByDateCreatedLinearLayout =
            requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogSortAssets_sortByDateCreatedLinearLayout)
        bottomSheetDialogSortAssets_sortByDateCreatedLinearLayout.setOnClickListener(this)

        val bottomSheetDialogSortAssets_sortByTitleLinearLayout =
            requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogSortAssets_sortByTitleLinearLayout)
        bottomSheetDialogSortAssets_sortByTitleLinearLayout.setOnClickListener(this)

        // restore state if necessary
        if (savedInstanceState != null) {
            // Saved values override the ones the setters gave, since a recreated fragment is not
            // built through the companion helper. The defaults match the field initialisers.
            mSortBy = savedInstanceState.getInt(KEY_SORT_BY, 701)
            mCurrentScreenTag = savedInstanceState.getString(
                KEY_CURRENT_SCREEN_NAME,
                FragmentAssetBase.TAG_FRAGMENT_ASSETS
            )!!
        }

        // Title is always shown, and exactly one of relevance and date created is visible.
        if (mCurrentScreenTag == FragmentAssetBase.TAG_FRAGMENT_ASSETS_BOOKMARKS) {
            bottomSheetDialogSortAssets_sortByRelevanceLinearLayout.visibility = View.GONE
            bottomSheetDialogSortAssets_sortByDateCreatedLinearLayout.visibility = View.VISIBLE
        } else {
            bottomSheetDialogSortAssets_sortByRelevanceLinearLayout.visibility = View.VISIBLE
            bottomSheetDialogSortAssets_sortByDateCreatedLinearLayout.visibility = View.GONE
        }

        // Runs last so that the marking uses the restored code rather than the value the setter
        // gave.
        updateInitialSelection()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_SORT_BY, mSortBy)
        outState.putString(KEY_CURRENT_SCREEN_NAME, mCurrentScreenTag)
        super.onSaveInstanceState(outState)
    }
    //endregion

    //region INTERFACE - View.OnClickListener
    override fun onClick(view: View?) {
        // Identity comparison against each row's lookup picks the branch. A view that matches none
        // of the rows leaves the code unchanged, yet the code is still reported and the sheet
        // dismissed.
        if (view === requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogSortAssets_sortByDateCreatedLinearLayout)) {
            // Clicking a row that already holds one of its codes flips it; clicking it from any
            // other code starts at that row's default. Example: from 701, a date click gives 705,
            // and a date click in a later sheet opened with 705 gives 704.
            mSortBy = if (mSortBy == 705) {
                Log.d(TAG, "[BottomSheetDialogSortAssets.onClick] Sort by -> Created Date [Ascending] selected.")
                704
            } else {
                Log.d(TAG, "[BottomSheetDialogSortAssets.onClick] Sort by -> Created Date [Descending] selected.")
                705
            }
        } else if (view === requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogSortAssets_sortByRelevanceLinearLayout)) {
            // From 700 the relevance row flips to 701. From 701 or any other code it gives 700, so
            // clicking relevance while at 701 switches back to 700.
            mSortBy = if (mSortBy == 700) {
                Log.d(TAG, "[BottomSheetDialogSortAssets.onClick] Sort by -> Relevance [Descending] selected.")
                701
            } else {
                Log.d(TAG, "[BottomSheetDialogSortAssets.onClick] Sort by -> Relevance [Ascending] selected.")
                700
            }
        } else if (view === requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogSortAssets_sortByTitleLinearLayout)) {
            // Title follows the same rule: 702 flips to 703, and anything else, including 703,
            // gives 702.
            mSortBy = if (mSortBy == 702) {
                Log.d(TAG, "[BottomSheetDialogSortAssets.onClick] Sort by -> Title [Descending] selected.")
                703
            } else {
                Log.d(TAG, "[BottomSheetDialogSortAssets.onClick] Sort by -> Title [Ascending] selected.")
                702
            }
        }

        // The listener hears only the final code. Dismiss follows at once, so the sheet never
        // shows the new selection.
        if (mListener != null) {
            mListener?.onDialogSortModeSelected(mSortBy)
        }

        dismiss()
    }
    //endregion

    //region INTERFACE - DialogInterface.OnCancelListener
    override fun onCancel(dialogInterface: DialogInterface) {
        // The listener is told first, then the base class handles the cancel.
        proceedToExit()
        super.onCancel(dialogInterface)
    }
    //endregion

    //region PRIVATE METHODS
    private fun updateInitialSelection() {
        // Relevance and title rows get their plain descriptions first, so an unselected row
        // carries no direction text. The date row's description is not reset here.
        requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogSortAssets_sortByRelevanceLinearLayout).contentDescription =
            getString(R.string.fragmentAssetBase_contentDescriptionSortByRelevance)
        requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogSortAssets_sortByTitleLinearLayout).contentDescription =
            getString(R.string.fragmentAssetBase_contentDescriptionSortByTitle)
        // the selected option gets a content description that includes its sort direction

        when (mSortBy) {
            // Each case sets the row's label to the medium typeface and shows an up arrow for the
            // lower code of the pair or a down arrow for the higher. It also sets a description
            // naming the current direction followed by the opposite one. Example: 700 yields the
            // relevance ascending text plus the descending hint, which matches the 701 that a
            // click would produce.
            700 -> {
                requireView().findViewById<TextView>(R.id.bottomSheetDialogSortAssets_sortByRelevanceTextView).typeface =
                    UiCommon.getTypefaceMedium(context!!)
                requireView().findViewById<ImageView>(R.id.bottomSheetDialogSortAssets_sortByRelevanceImageView).setImageDrawable(
                    ContextCompat.getDrawable(activity!!, R.drawable.icon_up_arrow_default)
                )
                requireView().findViewById<ImageView>(R.id.bottomSheetDialogSortAssets_sortByRelevanceImageView).visibility =
                    View.VISIBLE

                requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogSortAssets_sortByRelevanceLinearLayout).contentDescription =
                    getString(R.string.fragmentAssetBase_contentDescriptionSortByRelevanceAscendingText) +
                        " " + getString(R.string.contentDescription_projectListOpenSortByDescending)
            }
            701 -> {
                requireView().findViewById<TextView>(R.id.bottomSheetDialogSortAssets_sortByRelevanceTextView).typeface =
                    UiCommon.getTypefaceMedium(context!!)
                requireView().findViewById<ImageView>(R.id.bottomSheetDialogSortAssets_sortByRelevanceImageView).setImageDrawable(
                    ContextCompat.getDrawable(activity!!, R.drawable.icon_down_arrow_default)
                )
                requireView().findViewById<ImageView>(R.id.bottomSheetDialogSortAssets_sortByRelevanceImageView).visibility =
                    View.VISIBLE

                requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogSortAssets_sortByRelevanceLinearLayout).contentDescription =
                    getString(R.string.fragmentAssetBase_contentDescriptionSortByRelevanceDescendingText) +
                        " " + getString(R.string.contentDescription_projectListOpenSortByAscending)
            }
            702 -> {
                requireView().findViewById<TextView>(R.id.bottomSheetDialogSortAssets_sortByTitleTextView).typeface =
                    UiCommon.getTypefaceMedium(context!!)
                requireView().findViewById<ImageView>(R.id.bottomSheetDialogSortAssets_sortByTitleImageView).setImageDrawable(
                    ContextCompat.getDrawable(activity!!, R.drawable.icon_up_arrow_default)
                )
                requireView().findViewById<ImageView>(R.id.bottomSheetDialogSortAssets_sortByTitleImageView).visibility =
                    View.VISIBLE

                requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogSortAssets_sortByTitleLinearLayout).contentDescription =
                    getString(R.string.fragmentAssetBase_contentDescriptionSortByTitleAscendingText) +
                        " " + getString(R.string.contentDescription_projectListOpenSortByDescending)
            }
            703 -> {
                requireView().findViewById<TextView>(R.id.bottomSheetDialogSortAssets_sortByTitleTextView).typeface =
                    UiCommon.getTypefaceMedium(context!!)
                requireView().findViewById<ImageView>(R.id.bottomSheetDialogSortAssets_sortByTitleImageView).setImageDrawable(
                    ContextCompat.getDrawable(activity!!, R.drawable.icon_down_arrow_default)
                )
                requireView().findViewById<ImageView>(R.id.bottomSheetDialogSortAssets_sortByTitleImageView).visibility =
                    View.VISIBLE

                requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogSortAssets_sortByTitleLinearLayout).contentDescription =
                    getString(R.string.fragmentAssetBase_contentDescriptionSortByTitleDescendingText) +
                        " " + getString(R.string.contentDescription_projectListOpenSortByAscending)
            }
            704 -> {
                requireView().findViewById<TextView>(R.id.bottomSheetDialogSortAssets_sortByDateCreatedTextView).typeface =
                    UiCommon.getTypefaceMedium(context!!)
                requireView().findViewById<ImageView>(R.id.bottomSheetDialogSortAssets_sortByDateCreatedImageView).setImageDrawable(
                    ContextCompat.getDrawable(activity!!, R.drawable.icon_up_arrow_default)
                )
                requireView().findViewById<ImageView>(R.id.bottomSheetDialogSortAssets_sortByDateCreatedImageView).visibility =
                    View.VISIBLE

                requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogSortAssets_sortByDateCreatedLinearLayout).contentDescription =
                    getString(R.string.fragmentAssetBase_contentDescriptionSortByDateCreatedAscendingText) +
                        " " + getString(R.string.contentDescription_projectListOpenSortByDescending)
            }
            // 705 is the last code handled. Any code outside 700 to 705 falls to the empty else
            // and leaves every row unmarked.
            705 -> {
                requireView().findViewById<TextView>(R.id.bottomSheetDialogSortAssets_sortByDateCreatedTextView).typeface =
                    UiCommon.getTypefaceMedium(context!!)
                requireView().findViewById<ImageView>(R.id.bottomSheetDialogSortAssets_sortByDateCreatedImageView).setImageDrawable(
                    ContextCompat.getDrawable(activity!!, R.drawable.icon_down_arrow_default)
                )
                requireView().findViewById<ImageView>(R.id.bottomSheetDialogSortAssets_sortByDateCreatedImageView).visibility =
                    View.VISIBLE

                requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogSortAssets_sortByDateCreatedLinearLayout).contentDescription =
                    getString(R.string.fragmentAssetBase_contentDescriptionSortByDateCreatedDescendingText) +
                        " " + getString(R.string.contentDescription_projectListOpenSortByAscending)
            }
            else -> { }
        }
    }

    /**
     * Shared by onCancel and the hidden state so that both exits report the same cancel.
     */
    private fun proceedToExit() {
        if (mListener != null) {
            mListener?.onDialogSortAssetsCanceled()
        }
    }
    //endregion

    //region BOTTOM SHEET DIALOG - Behavioral
    private val mBottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        // Every state change is logged; only STATE_HIDDEN takes any action.
        override fun onStateChanged(view: View, newState: Int) {
            Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]onStateChanged:$newState")
            when (newState) {
                BottomSheetBehavior.STATE_DRAGGING -> Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_DRAGGING:$newState")
                BottomSheetBehavior.STATE_SETTLING -> Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_SETTLING:$newState")
                BottomSheetBehavior.STATE_EXPANDED -> Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_EXPANDED:$newState")
                BottomSheetBehavior.STATE_COLLAPSED -> Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_COLLAPSED:$newState")
                // Dragging the sheet fully away counts as a cancel: the listener is told, then the
                // fragment dismisses itself.
                BottomSheetBehavior.STATE_HIDDEN -> {
                    Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_HIDDEN:$newState")
                    proceedToExit()
                    dismiss()
                }
                BottomSheetBehavior.STATE_HALF_EXPANDED -> Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_HALF_EXPANDED:$newState")
            }
        }

        // Logs each slide offset and changes nothing else.
        override fun onSlide(view: View, slideOffset: Float) {
            Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]onSlide:$slideOffset")
        }
    }
    //endregion

    //region GETTERS & SETTERS
    fun setSortMode(sortBy: Int) {
        // Accepts any Int, but only 700 to 705 get a marked row in updateInitialSelection.
        mSortBy = sortBy
    }

    /**
     * Compared with the bookmarks tag in onViewCreated; any other string shows the relevance row
     * instead of the date row.
     */
    fun setCurrentScreenTag(currentScreenTag: String) {
        mCurrentScreenTag = currentScreenTag
    }

    /**
     * Only stores the listener in the field, and a later call replaces the earlier one.
     */
    fun setDialogSortAssetsListener(listener: DialogSortAssetsListener) {
        mListener = listener
    }
    //endregion
}
//endregion
