/*
 * Shows a bottom sheet from which the user picks how the project list is sorted, as one of six
 * integer codes stored in mSortBy. The companion's show function creates the fragment and sets the
 * code and listener before showing it. onCreateView forces the dialog's sheet to open fully
 * expanded, and onViewCreated wires the three sort rows to onClick, restores any saved code and
 * highlights the current mode. A click either flips the direction of the current field or picks a
 * new field in ascending order, reports the code to the listener and dismisses. Cancelling, or the
 * inner sheet reaching the hidden state, reports a cancel instead; only mSortBy is saved, so a
 * recreated fragment has no listener until updateBottomSheetDialogFilterProjectsListener is
 * called.
 */
package com.melvivik.writer.base.view.dialog.project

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
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.UiCommon

/**
 * The class is its own click listener, so all three sort rows share onClick, which tells them
 * apart by comparing the clicked view with each row looked up by id.
 */
class BottomSheetDialogFilterProjects : BottomSheetDialogFragment(), View.OnClickListener {

    // State
    // Sort codes: 691/692 due date asc/desc, 693/694 project name asc/desc, 695/696 date created asc/desc.
    private var mSortBy = 691

    // Data
    private var mListener : DialogFilterProjectsListener? = null
    /**
     * Registered in onViewCreated on the behavior of the layout's main LinearLayout, not on the
     * dialog's own sheet container; only the hidden state triggers any action.
     */
    private val mBottomSheetBehaviorCallback =
            object : BottomSheetBehavior.BottomSheetCallback()
            {
                override fun onStateChanged(bottomSheet: View, newState: Int)
                {
                    Log.d(TAG,"[BottomSheetBehavior.BottomSheetCallback]onStateChanged:" + newState)

                    when (newState)
                    {
                        BottomSheetBehavior.STATE_DRAGGING ->
                        {
                            Log.d(TAG,"[BottomSheetBehavior.BottomSheetCallback]STATE_DRAGGING:" + newState)
                        }
                        BottomSheetBehavior.STATE_SETTLING ->
                        {
                            Log.d(TAG,"[BottomSheetBehavior.BottomSheetCallback]STATE_SETTLING:" + newState)
                        }
                        BottomSheetBehavior.STATE_EXPANDED ->
                        {
                            Log.d(TAG,"[BottomSheetBehavior.BottomSheetCallback]STATE_EXPANDED:" + newState)
                        }
                        BottomSheetBehavior.STATE_COLLAPSED ->
                        {
                            Log.d(TAG,"[BottomSheetBehavior.BottomSheetCallback]STATE_COLLAPSED:" + newState)
                        }
                        BottomSheetBehavior.STATE_HIDDEN ->
                        {
                            // Reaching the hidden state counts as a cancel: the listener is told
                            // first, then the fragment is dismissed.
                            Log.d(TAG,"[BottomSheetBehavior.BottomSheetCallback]STATE_HIDDEN:" + newState)
                            proceedToExit()
                            dismiss()
                        }
                        BottomSheetBehavior.STATE_HALF_EXPANDED ->
                        {
                            Log.d(TAG,"[BottomSheetBehavior.BottomSheetCallback]STATE_HALF_EXPANDED:" + newState)
                        }
                    }
                }

                // Called repeatedly while the sheet is dragged, so it logs once per movement step.
                override fun onSlide(bottomSheet: View, slideOffset: Float)
                {
                    Log.d(TAG,"[BottomSheetBehavior.BottomSheetCallback]onSlide:" + slideOffset)
                }
            }

    // Interface
    interface DialogFilterProjectsListener
    {
        // Receives one of 691–696 right before the sheet dismisses itself.
        fun onFilterProjectModeSelected(sortBy: Int)
        // Fired from onCancel (back press or touch outside) and when the inner sheet is dragged to
        // hidden.
        fun onFilterProjectCanceled()
    }

    // Override
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        // attachToRoot is false because the dialog fragment attaches the returned view to the
        // dialog itself.
        val view : View? = inflater.inflate(R.layout.bottom_sheet_dialog_filter_projects, container, false)
        // The listener is never removed, so every later layout pass sets the state to expanded
        // again and the sheet returns to full height after any relayout.
        view?.viewTreeObserver?.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener
                {
                    override fun onGlobalLayout()
                    {
                        // BottomSheetDialogFragment supplies a BottomSheetDialog from
                        // onCreateDialog, which this class does not override, so the cast holds
                        // here.
                        val dialog: BottomSheetDialog = dialog as BottomSheetDialog
                        // design_bottom_sheet is the Material container that wraps the inflated
                        // content; the !! throws if the dialog has no such view.
                        val bottomSheet: FrameLayout = dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)!!
                        val behavior = BottomSheetBehavior.from(bottomSheet)
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                        // A peek height of 0 leaves no partly shown resting height, so the
                        // collapsed state is zero height.
                        behavior.peekHeight = 0
                    }
                })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        // Main Layout
        val mainLinearLayout = requireView().findViewById<View>(R.id.bottomSheetDialogFilterProjects_mainLinearLayout) as LinearLayout
        // BottomSheetBehavior.from throws unless the main layout's parent is a CoordinatorLayout
        // and the layout carries a BottomSheetBehavior in its layout params.
        val behavior = BottomSheetBehavior.from(mainLinearLayout)
        behavior.setBottomSheetCallback(mBottomSheetBehaviorCallback)

        // Find Views
        val sortByTitleTextView = requireView().findViewById<TextView>(R.id.bottomSheetDialogFilterProjects_titleTextView)
        // Title uses the medium face and the rows the normal face; updateInitialSelection later
        // switches the selected row to medium.
        sortByTitleTextView.typeface = UiCommon.getTypefaceMedium(requireContext())
        val sortByDueDateTextView = requireView().findViewById<TextView>(R.id.bottomSheetDialogFilterProjects_sortByDueDateTextView)
        sortByDueDateTextView.typeface = UiCommon.getTypefaceNormal(requireContext())
        val sortByProjectNameTextView = requireView().findViewById<TextView>(R.id.bottomSheetDialogFilterProjects_sortByProjectNameTextView)
        sortByProjectNameTextView.typeface = UiCommon.getTypefaceNormal(requireContext())
        val sortByDateCreatedTextView = requireView().findViewById<TextView>(R.id.bottomSheetDialogFilterProjects_sortByDateCreatedTextView)
        sortByDateCreatedTextView.typeface = UiCommon.getTypefaceNormal(requireContext())

        // Hide ImageViews
        val sortByDueDateImageView = requireView().findViewById<ImageView>(R.id.bottomSheetDialogFilterProjects_sortByDueDateImageView)
        // INVISIBLE keeps the arrow's space, so rows stay aligned whether or not their arrow is
        // shown; only the selected row's arrow is made visible later.
        sortByDueDateImageView.visibility = View.INVISIBLE
        val sortByProjectNameImageView = requireView().findViewById<ImageView>(R.id.bottomSheetDialogFilterProjects_sortByProjectNameImageView)
        sortByProjectNameImageView.visibility = View.INVISIBLE
        val sortByDateCreatedImageView = requireView().findViewById<ImageView>(R.id.bottomSheetDialogFilterProjects_sortByDateCreatedImageView)
        sortByDateCreatedImageView.visibility = View.INVISIBLE

        // Buttons
        val sortByDueDateButton = requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogFilterProjects_sortByDueDateLinearLayout)
        sortByDueDateButton.setOnClickListener(this)
        val sortByProjectNameButton = requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogFilterProjects_sortByProjectNameLinearLayout)
        sortByProjectNameButton.setOnClickListener(this)
        val sortByDateCreatedButton = requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogFilterProjects_sortByDateCreatedLinearLayout)
        sortByDateCreatedButton.setOnClickListener(this)

        // State
        if (savedInstanceState != null)
        {
            // Restoring here, before updateInitialSelection runs, makes the highlight match the
            // code that was saved before recreation rather than the default.
            mSortBy = savedInstanceState.getInt(KEY_SORT_BY, 691)
        }

        // Initial Selection
        updateInitialSelection()

        // Set focus on Title TextView after slight delay.
        val focusOnThisView : TextView = requireView().findViewById(R.id.bottomSheetDialogFilterProjects_titleTextView)
        BlCommon.focusViewForAccessibility(requireContext(), focusOnThisView, 1000L, false)
    }

    /**
     * Only the sort code survives recreation; the listener has to be set again from outside.
     */
    override fun onSaveInstanceState(outState: Bundle)
    {
        outState.putInt(KEY_SORT_BY, mSortBy)
        super.onSaveInstanceState(outState)
    }

    /**
     * If the view matches no row, mSortBy is left unchanged but it is still reported and the sheet
     * is still dismissed.
     */
    override fun onClick(view: View?)
    {
        // Sort by due date
        if (view == requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogFilterProjects_sortByDueDateLinearLayout))
        {
            // Toggle sort mode ascending/descending.
            mSortBy = if (mSortBy == 691)
            {
                Log.d(TAG, "[BottomSheetDialogFilterProjects.onClick] Sort by -> Due date [Descending] selected.")
                692
            }
            else
            {
                Log.d(TAG, "[BottomSheetDialogFilterProjects.onClick] Sort by -> Due date [Ascending] selected.")
                691
            }

        }

        // Sort by project name
        else if (view == requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogFilterProjects_sortByProjectNameLinearLayout))
        {
            // Same toggle for project name: 693 becomes 694, and anything else becomes 693.
            mSortBy = if (mSortBy == 693)
            {
                Log.d(TAG, "[BottomSheetDialogFilterProjects.onClick] Sort by -> Project name [Descending] selected.")
                694
            }
            else
            {
                Log.d(TAG, "[BottomSheetDialogFilterProjects.onClick] Sort by -> Project name [Ascending] selected.")
                693
            }
        }

        // Sort by date created
        else if (view == requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogFilterProjects_sortByDateCreatedLinearLayout))
        {
            // Same toggle for date created: 695 becomes 696, and anything else becomes 695.
            mSortBy = if (mSortBy == 695)
            {
                Log.d(TAG, "[BottomSheetDialogFilterProjects.onClick] Sort by -> Created date [Descending] selected.")
                696
            }
            else
            {
                Log.d(TAG, "[BottomSheetDialogFilterProjects.onClick] Sort by -> Created date [Ascending] selected.")
                695
            }
        }

        // Process Callback
        mListener?.onFilterProjectModeSelected(mSortBy)
        // dismiss does not go through onCancel, so a selection never also reports
        // onFilterProjectCanceled.
        dismiss()
    }

    /**
     * The listener is notified before the superclass handles the cancel.
     */
    override fun onCancel(dialog: DialogInterface)
    {
        proceedToExit()
        super.onCancel(dialog)
    }

    // Init / Update
    private fun updateInitialSelection()
    {
        // Content Descriptions
        val sortByProjectNameButton = requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogFilterProjects_sortByProjectNameLinearLayout)
        sortByProjectNameButton.contentDescription = getString(R.string.contentDescription_projectListOpenSortByProjectName)
        val sortByDueDateButton = requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogFilterProjects_sortByDueDateLinearLayout)
        sortByDueDateButton.contentDescription = getString(R.string.contentDescription_projectListOpenSortByDueDate)

        // Highlight the selected mode and update its content description
        when (mSortBy)
        {
            // 692 is due date descending: a down arrow, and a description that says a further tap
            // sorts ascending, matching onClick's 692 to 691 toggle.
            692 ->
            {
                // Update highlight
                val sortByDueDateTextView = requireView().findViewById<TextView>(R.id.bottomSheetDialogFilterProjects_sortByDueDateTextView)
                sortByDueDateTextView.typeface = UiCommon.getTypefaceMedium(requireContext())

                // Update arrow
                val sortByDueDateImageView = requireView().findViewById<ImageView>(R.id.bottomSheetDialogFilterProjects_sortByDueDateImageView)
                sortByDueDateImageView.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.icon_down_arrow_default))
                sortByDueDateImageView.visibility = View.VISIBLE

                // Update content description
                val contentDescription: String = getString(R.string.contentDescription_projectListSortByDueDateDescending) +
                        " " + getString(R.string.contentDescription_projectListOpenSortByAscending)
                val sortByDueDateButton = requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogFilterProjects_sortByDueDateLinearLayout)
                sortByDueDateButton.contentDescription = contentDescription
            }
            // 691 is due date ascending: an up arrow, and a further tap announced as descending.
            691 ->
            {
                // Update highlight
                val sortByDueDateTextView = requireView().findViewById<TextView>(R.id.bottomSheetDialogFilterProjects_sortByDueDateTextView)
                sortByDueDateTextView.typeface = UiCommon.getTypefaceMedium(requireContext())

                // Update arrow
                val sortByDueDateImageView = requireView().findViewById<ImageView>(R.id.bottomSheetDialogFilterProjects_sortByDueDateImageView)
                sortByDueDateImageView.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.icon_up_arrow_default))
                sortByDueDateImageView.visibility = View.VISIBLE

                // Update content description
                val contentDescription: String = getString(R.string.contentDescription_projectListSortByDueDateAscending) +
                        " " + getString(R.string.contentDescription_projectListOpenSortByDescending)
                val sortByDueDateButton = requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogFilterProjects_sortByDueDateLinearLayout)
                sortByDueDateButton.contentDescription = contentDescription
            }
            // 694 is project name descending; a tap goes back to 693.
            694 ->
            {
                // Update highlight
                val sortByProjectNameTextView = requireView().findViewById<TextView>(R.id.bottomSheetDialogFilterProjects_sortByProjectNameTextView)
                sortByProjectNameTextView.typeface = UiCommon.getTypefaceMedium(requireContext())

                // Update arrow
                val sortByProjectNameImageView = requireView().findViewById<ImageView>(R.id.bottomSheetDialogFilterProjects_sortByProjectNameImageView)
                sortByProjectNameImageView.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.icon_down_arrow_default))
                sortByProjectNameImageView.visibility = View.VISIBLE

                // Update content description
                val contentDescription: String = getString(R.string.contentDescription_projectListSortByProjectNameDescending) +
                        " " + getString(R.string.contentDescription_projectListOpenSortByAscending)
                val sortByProjectNameButton = requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogFilterProjects_sortByProjectNameLinearLayout)
                sortByProjectNameButton.contentDescription = contentDescription
            }
            // 693 is project name ascending; a tap goes to 694.
            693 ->
            {
                // Update highlight
                val sortByProjectNameTextView = requireView().findViewById<TextView>(R.id.bottomSheetDialogFilterProjects_sortByProjectNameTextView)
                sortByProjectNameTextView.typeface = UiCommon.getTypefaceMedium(requireContext())

                // Update arrow
                val sortByProjectNameImageView = requireView().findViewById<ImageView>(R.id.bottomSheetDialogFilterProjects_sortByProjectNameImageView)
                sortByProjectNameImageView.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.icon_up_arrow_default))
                sortByProjectNameImageView.visibility = View.VISIBLE

                // Update content description
                val contentDescription: String = getString(R.string.contentDescription_projectListSortByProjectNameAscending) +
                        " " + getString(R.string.contentDescription_projectListOpenSortByDescending)
                val sortByProjectNameButton = requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogFilterProjects_sortByProjectNameLinearLayout)
                sortByProjectNameButton.contentDescription = contentDescription
            }
            // 696 is date created descending; a tap goes back to 695.
            696 ->
            {
                // Update highlight
                val sortByDateCreatedTextView = requireView().findViewById<TextView>(R.id.bottomSheetDialogFilterProjects_sortByDateCreatedTextView)
                sortByDateCreatedTextView.typeface = UiCommon.getTypefaceMedium(requireContext())

                // Update arrow
                val sortByDateCreatedImageView = requireView().findViewById<ImageView>(R.id.bottomSheetDialogFilterProjects_sortByDateCreatedImageView)
                sortByDateCreatedImageView.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.icon_down_arrow_default))
                sortByDateCreatedImageView.visibility = View.VISIBLE

                // Update content description
                val contentDescription: String = getString(R.string.contentDescription_projectListSortByDateCreatedDescending) +
                        " " + getString(R.string.contentDescription_projectListOpenSortByAscending)
                val sortByDateCreatedButton = requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogFilterProjects_sortByDateCreatedLinearLayout)
                sortByDateCreatedButton.contentDescription = contentDescription
            }
            // 695 is date created ascending; a tap goes to 696.
            695 ->
            {
                // Update highlight
                val sortByDateCreatedTextView = requireView().findViewById<TextView>(R.id.bottomSheetDialogFilterProjects_sortByDateCreatedTextView)
                sortByDateCreatedTextView.typeface = UiCommon.getTypefaceMedium(requireContext())

                // Update arrow
                val sortByDateCreatedImageView = requireView().findViewById<ImageView>(R.id.bottomSheetDialogFilterProjects_sortByDateCreatedImageView)
                sortByDateCreatedImageView.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.icon_up_arrow_default))
                sortByDateCreatedImageView.visibility = View.VISIBLE

                // Update content description
                val contentDescription: String = getString(R.string.contentDescription_projectListSortByDateCreatedAscending) +
                        " " + getString(R.string.contentDescription_projectListOpenSortByDescending)
                val sortByDateCreatedButton = requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogFilterProjects_sortByDateCreatedLinearLayout)
                sortByDateCreatedButton.contentDescription = contentDescription
            }
        }
    }

    /**
     * The single path for reporting a cancel, shared by onCancel and the hidden-state callback.
     */
    private fun proceedToExit()
    {
        mListener?.onFilterProjectCanceled()
    }

    // Set
    fun setSortMode(sortBy: Int)
    {
        // Must be called before the view is created for the highlight to show it; a saved bundle
        // overrides it on recreation.
        mSortBy = sortBy
    }

    fun setDialogFilterProjectsListener(listener: DialogFilterProjectsListener)
    {
        // Replaces any previous listener; it is held only in memory.
        mListener = listener
    }

    companion object
    {
        // Used both as the fragment tag in show and for the lookup in
        // updateBottomSheetDialogFilterProjectsListener, so the two always agree.
        val TAG: String = BottomSheetDialogFilterProjects::class.java.simpleName

        const val KEY_SORT_BY = "key_sort_by"

        fun showBottomSheetDialogFilterProjects(supportFragmentManager: FragmentManager, sortBy: Int, listener: DialogFilterProjectsListener)
        {
            // Create fragment & set state
            val bottomSheetDialog = BottomSheetDialogFilterProjects()
            // Setting state before show means it is already in place when onViewCreated runs.
            bottomSheetDialog.setSortMode(sortBy)
            bottomSheetDialog.setDialogFilterProjectsListener(listener)

            // Show fragment
            bottomSheetDialog.show(supportFragmentManager, TAG)
        }

        // Lets a recreated host reattach its listener to a sheet that is still showing; it does
        // nothing if no fragment with this tag exists.
        fun updateBottomSheetDialogFilterProjectsListener(supportFragmentManager: FragmentManager, listener: DialogFilterProjectsListener)
        {
            val fragment: Fragment? = supportFragmentManager.findFragmentByTag(TAG)
            // The type check also skips any other fragment that happens to use the same tag.
            if (fragment != null && fragment is BottomSheetDialogFilterProjects)
            {
                fragment.setDialogFilterProjectsListener(listener)
            }
        }
    }
}
