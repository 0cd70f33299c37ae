/*
 * Shows a bottom sheet of sort choices for a sources list and reports the chosen sort code to a
 * listener. A caller goes through showBottomSheetSourceSortType, which stores the current code and
 * the listener on a new instance before showing it. When the view is built, the row matching the
 * stored code is styled. A tap on a row turns into a new code, which is passed to
 * onSortTypeSelected before the sheet is dismissed. Cancelling the sheet, or the sheet reaching
 * the hidden state, calls onFilterSortTypeCanceled instead. The code survives recreation through
 * the saved state bundle under KEY_SORT_BY.
 */
package com.melvivik.writer.base.view.dialog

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
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.ui.UiCommon

/**
 * Acts as the click listener for every option row, so onClick tells the rows apart by comparing
 * the clicked view with the same views looked up again by id.
 */
class BottomSheetSourceSortType : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Held only in this field and never written to the saved state, so a recreated instance has no
     * listener until setDialogSortSelectListener is called again. Each callback is skipped while
     * it is null.
     */
    private var mListener: DialogSourceSortTypeListener? = null
    /**
     * Current sort code. 699 is the code the Relevance row sets, and it is also the fallback when
     * nothing was set or restored.
     */
    private var mSortBy: Int = 699
    /**
     * Logs every state change and slide offset. Only STATE_HIDDEN acts, reporting a cancel and
     * then dismissing the dialog.
     */
    private val mBottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback = object: BottomSheetBehavior.BottomSheetCallback() {

        override fun onStateChanged(bottomSheet: View, newState: Int) {

            Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]onStateChanged:$newState")

            when (newState) {
                BottomSheetBehavior.STATE_DRAGGING -> run {
                    Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_DRAGGING:$newState")
                }
                BottomSheetBehavior.STATE_SETTLING -> run {
                    Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_SETTLING:$newState")
                }
                BottomSheetBehavior.STATE_EXPANDED -> run {
                    Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_EXPANDED:$newState")
                }
                BottomSheetBehavior.STATE_COLLAPSED -> run {
                    Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_COLLAPSED:$newState")
                }
                BottomSheetBehavior.STATE_HIDDEN -> run {
                    Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_HIDDEN:$newState")
                    // The cancel is reported here before dismissing, because dismiss on its own
                    // does not reach onCancel.
                    proceedToExit()
                    dismiss()
                }
                BottomSheetBehavior.STATE_HALF_EXPANDED -> run {
                    Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_HALF_EXPANDED:$newState")
                }
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {

            Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]onSlide:$slideOffset")
        }
    }


    companion object {

        /**
         * Used both as the log tag and as the fragment tag the dialog is shown under.
         */
        val TAG: String = BottomSheetSourceSortType::class.java.simpleName
        const val KEY_SORT_BY = "key_sort_by"

        /**
         * The sort code and listener are set before show because onViewCreated reads mSortBy when
         * the view is built. A caller passing 698 gets the Sources styling even though that row is
         * hidden.
         */
        fun showBottomSheetSourceSortType(supportFragmentManager: FragmentManager, sortBy: Int, listener: DialogSourceSortTypeListener) {

            val bottomSheetDialogFragment = BottomSheetSourceSortType()
            bottomSheetDialogFragment.setSortMode(sortBy)
            bottomSheetDialogFragment.setDialogSortSelectListener(listener)
            bottomSheetDialogFragment.show(supportFragmentManager, TAG)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_source_sort_type, container, false)

        if(rootView != null) {
            val vto = rootView.viewTreeObserver

            if(vto != null) {
                // Runs on every global layout pass of the root view, not only the first, so each
                // relayout sets the sheet to expanded with a zero peek height again.
                vto.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The cast holds because the dialog of a BottomSheetDialogFragment is a
                        // BottomSheetDialog. The sheet container is looked up in it by the
                        // material library id.
                        val bottomSheetDialog = dialog as BottomSheetDialog
                        val bottomSheetLayer = bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)!!

                        val behavior = BottomSheetBehavior.from<View>(bottomSheetLayer)
                        // Expanded so the sheet opens at full height rather than at the peek
                        // height.
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                        behavior.peekHeight = 0     // Set the value to zero to hide the Bottom Sheet.
                    }
                })
            }
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // The logging callback is attached to the behavior of this inner layout layer, not to the
        // dialog container used in onCreateView.
        val bottomSheetLayer = requireView().findViewById<View>(R.id.fragmentSourcesSortTypeLayer) as LinearLayout
        val mBottomSheetBehavior = BottomSheetBehavior.from<View>(bottomSheetLayer)
        mBottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback)

        // Click listeners are set before the Sources row is hidden below, so that row keeps its
        // listener but cannot be tapped while it is gone.
        requireView().findViewById<LinearLayout>(R.id.fragmentSourcesSortTypeDateLayer).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.fragmentSourcesSortType_AuthorTextView).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.fragmentSourcesSortType_RelevanceTextView).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.fragmentSourcesSortType_SourcesTextView).setOnClickListener(this)


        // A restored value replaces the one given through setSortMode. If the key is missing, the
        // code falls back to 699.
        if (savedInstanceState != null) {
            mSortBy = savedInstanceState.getInt(KEY_SORT_BY, 699)
        }

        // Hide the Sources option
        requireView().findViewById<TextView>(R.id.fragmentSourcesSortType_SourcesTextView).visibility = View.GONE

        // Runs again from onStart. Both passes apply the same styling, and only the selected row
        // is changed, so the other rows keep their layout defaults.
        updateInitialSelection()
    }

    override fun onResume() {
        super.onResume()
        // The screen view event is pushed on each resume, so returning to the sheet logs it again.
        EventLogger.getInstance(requireContext()).pushScreenViewEvent(requireActivity(), TAG, "Sources: Sort Options")
    }

    /**
     * Only mSortBy is saved, for onViewCreated to restore. The listener is not kept.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_SORT_BY, mSortBy)
        super.onSaveInstanceState(outState)
    }

    /**
     * Highlights the row of the current code with black text, and for the date codes also a medium
     * typeface and a visible arrow. It then sets an accessibility description made of two strings
     * joined by a space. A code outside 695 to 699 matches no branch and leaves every row
     * unstyled.
     */
    private fun updateInitialSelection() {

        when(mSortBy) {
            // 695 shows the up arrow and 696 the down arrow. Both style the same date row.
            695 -> run {
                requireView().findViewById<TextView>(R.id.fragmentSourcesSortType_DateTextView).typeface = UiCommon.getTypefaceMedium(requireContext())
                requireView().findViewById<ImageView>(R.id.fragmentSourcesSortType_DateImageView).setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.icon_up_arrow_default_black))
                requireView().findViewById<ImageView>(R.id.fragmentSourcesSortType_DateImageView).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.fragmentSourcesSortType_DateTextView).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorBlack))
                val strContentDescription = getString(R.string.contentDescription_sourcesListSortByDueDateDescending) + " " + getString(R.string.contentDescription_projectListOpenSortByDescending)
                requireView().findViewById<LinearLayout>(R.id.fragmentSourcesSortTypeDateLayer).contentDescription = strContentDescription
            }
            696 -> run {
                requireView().findViewById<TextView>(R.id.fragmentSourcesSortType_DateTextView).typeface = UiCommon.getTypefaceMedium(requireContext())
                requireView().findViewById<ImageView>(R.id.fragmentSourcesSortType_DateImageView).setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.icon_down_arrow_default_black))
                requireView().findViewById<ImageView>(R.id.fragmentSourcesSortType_DateImageView).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.fragmentSourcesSortType_DateTextView).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorBlack))
                val strContentDescription = getString(R.string.contentDescription_sourcesListSortByDueDateAscending) + " " + getString(R.string.contentDescription_projectListOpenSortByAscending)
                requireView().findViewById<LinearLayout>(R.id.fragmentSourcesSortTypeDateLayer).contentDescription = strContentDescription
            }
            697 -> run {
                requireView().findViewById<TextView>(R.id.fragmentSourcesSortType_AuthorTextView).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorBlack))
                val strContentDescription = getString(R.string.contentDescription_sourcesListSortByDueDateAuthor) + " " + getString(R.string.contentDescription_projectListOpenSortByDescending)
                requireView().findViewById<TextView>(R.id.fragmentSourcesSortType_AuthorTextView).contentDescription = strContentDescription
            }
            699 -> run {
                requireView().findViewById<TextView>(R.id.fragmentSourcesSortType_RelevanceTextView).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorBlack))
                val strContentDescription = getString(R.string.contentDescription_sourcesListSortByDueDateRelevance) + " " + getString(R.string.contentDescription_projectListOpenSortByDescending)
                requireView().findViewById<TextView>(R.id.fragmentSourcesSortType_RelevanceTextView).contentDescription = strContentDescription
            }
            698 -> run {
                requireView().findViewById<TextView>(R.id.fragmentSourcesSortType_SourcesTextView).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorBlack))
                val strContentDescription = getString(R.string.contentDescription_sourcesListSortBySource) + " " + getString(R.string.contentDescription_projectListOpenSortByDescending)
                requireView().findViewById<TextView>(R.id.fragmentSourcesSortType_SourcesTextView).contentDescription = strContentDescription
            }
        }
    }

    /**
     * The report and dismiss at the end run for any clicked view. If no row matches, the code
     * passed on is the unchanged mSortBy.
     */
    override fun onClick(view: View?) {

        when(view) {
            requireView().findViewById<LinearLayout>(R.id.fragmentSourcesSortTypeDateLayer) -> run {

                // The date row toggles between its two codes. At 695 a tap gives 696, and from any
                // other code, such as the default 699 or 696, a tap gives 695.
                if (mSortBy == 695) {
                    // Due date [Descending] selected
                    Log.d(TAG, "[BottomSheetSourceSortType.onClick] Sort by -> Due date [Descending] selected.")
                    mSortBy = 696
                }
                else {
                    // Due date [Ascending] selected
                    Log.d(TAG, "[BottomSheetSourceSortType.onClick] Sort by -> Due date [Ascending] selected.")
                    mSortBy = 695
                }
            }
            requireView().findViewById<TextView>(R.id.fragmentSourcesSortType_AuthorTextView) -> run {

                // Author selected
                Log.d(TAG, "[BottomSheetSourceSortType.onClick] Sort by -> Author selected.")
                mSortBy = 697
            }
            requireView().findViewById<TextView>(R.id.fragmentSourcesSortType_RelevanceTextView) -> run {

                // Relevance selected
                Log.d(TAG, "[BottomSheetSourceSortType.onClick] Sort by -> Relevance selected.")
                mSortBy = 699
            }
            requireView().findViewById<TextView>(R.id.fragmentSourcesSortType_SourcesTextView) -> run {

                // Source selected
                Log.d(TAG, "[BottomSheetSourceSortType.onClick] Sort by -> Source selected.")
                mSortBy = 698
            }
        }

        // Reports the new code. Nothing is sent when no listener was set.
        if(mListener != null) {
            mListener?.onSortTypeSelected(mSortBy)
        }

        dismiss()
    }

    /**
     * Runs after onViewCreated on the first show and again whenever the fragment restarts,
     * reapplying the selection styling to the current view.
     */
    override fun onStart() {
        super.onStart()
        updateInitialSelection()
    }

    /**
     * A back press or a tap outside the sheet ends up here. The listener hears a cancel and gets
     * no sort code.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        proceedToExit()
    }

    /**
     * Reached from the STATE_HIDDEN branch and when the dialog is cancelled by back or a tap
     * outside. A tap on an option reports a selection instead.
     */
    private fun proceedToExit() {

        if(mListener != null) {
            mListener?.onFilterSortTypeCanceled()
        }
    }





    // region INTERFACES

    interface DialogSourceSortTypeListener {
        /**
         * Receives the code from onClick, right before the sheet dismisses itself.
         */
        fun onSortTypeSelected(sortType: Int)
        /**
         * Called from onCancel and from the STATE_HIDDEN branch of the sheet callback.
         */
        fun onFilterSortTypeCanceled()
    }

    // endregion



    // region ACCESSOR METHODS

    fun setSortMode(sortBy: Int) {
        // Only stores the code. The rows are styled from it later, in onViewCreated and onStart.
        mSortBy = sortBy
    }

    fun setDialogSortSelectListener(listener: DialogSourceSortTypeListener) {
        mListener = listener
    }

    // endregion

}
