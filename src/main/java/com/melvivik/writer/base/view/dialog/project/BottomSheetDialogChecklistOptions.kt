/*
 * Shows a bottom sheet with three actions for one checklist item (show or hide, edit, delete) and
 * reports the chosen action, or a cancel, to a listener. The companion's show function stores the
 * visible flag, the editable flag and the listener on a new instance before showing it.
 * onViewCreated restores both flags from saved state when there is any, then uses them to label
 * the show/hide row and to hide the edit and delete rows. A tap is mapped to a CategoryItem.Option
 * code and passed to onChecklistOptionSelected before the sheet is dismissed, while dragging the
 * sheet to hidden calls onChecklistOptionDialogCanceled instead.
 */
package com.melvivik.writer.base.view.dialog.project

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.melvivik.writer.base.R
import com.melvivik.writer.base.model.project.CategoryItem
import com.melvivik.writer.base.util.ui.UiCommon

/**
 * Acts as the click listener for all three option rows; onClick tells them apart by comparing the
 * clicked view with each row looked up by id.
 */
class BottomSheetDialogChecklistOptions : BottomSheetDialogFragment(), View.OnClickListener{

    companion object {
        val TAG = BottomSheetDialogChecklistOptions::class.java.simpleName
        const val KEY_IS_ITEM_VISIBLE = "key_is_item_visible"
        const val KEY_IS_ITEM_EDITABLE = "key_is_item_editable"

        /**
         * The setters run before show, so the flags are already in place when onViewCreated reads
         * them; after recreation they come from the Bundle instead.
         */
        fun showBottomSheetDialogChecklistOptions(supportFragmentManager: FragmentManager, isItemVisible: Boolean, isItemEditable: Boolean, listener: DialogChecklistOptionsListener) {
            val bottomSheetDialog = BottomSheetDialogChecklistOptions()
            bottomSheetDialog.setIsItemVisible(isItemVisible)
            bottomSheetDialog.setIsItemEditable(isItemEditable)
            bottomSheetDialog.setDialogChecklistOptionsListener(listener)
            bottomSheetDialog.show(supportFragmentManager, BottomSheetDialogChecklistOptions.TAG)
        }
    }

    /**
     * Stays null until setDialogChecklistOptionsListener is called; every use is a null-checked
     * call, so with no listener a tap only dismisses the sheet.
     */
    private var mListener: DialogChecklistOptionsListener?= null
    /**
     * Both flags default to true, as do the Bundle reads, so a sheet built without the setters
     * offers Hide, Edit and Delete.
     */
    private var mIsItemVisible = true
    private var mIsItemEditable = true

    /**
     * Only STATE_HIDDEN acts; every other state change and each slide is only logged.
     */
    private val mBottomSheetBehaviorCallback = object: BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]onStateChanged:$newState")
            when(newState) {
                BottomSheetBehavior.STATE_EXPANDED -> { Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_EXPANDED:$newState") }
                BottomSheetBehavior.STATE_COLLAPSED -> { Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_COLLAPSED:$newState") }
                BottomSheetBehavior.STATE_DRAGGING -> { Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_DRAGGING:$newState") }
                BottomSheetBehavior.STATE_SETTLING -> { Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_SETTLING:$newState") }
                BottomSheetBehavior.STATE_HIDDEN -> {
                    Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_HIDDEN:$newState")
                    // Cancel is reported to the listener first, then the fragment is dismissed.
                    proceedToExit()
                    dismiss()
                }
                BottomSheetBehavior.STATE_HALF_EXPANDED -> { Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_HALF_EXPANDED:$newState") }
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]onSlide:$slideOffset")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.bottom_sheet_dialog_checklist_options, container, false)

        //Makes BottomSheetDialog Fragment Expanded by default.
        view?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The layout listener is never removed, so each layout pass reapplies the expanded
                // state and zero peek height.
                val bottomSheetDialog = dialog as BottomSheetDialog
                val bottomSheet: FrameLayout? = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)
                // The cast assumes this fragment's dialog is a BottomSheetDialog, and the !!
                // assumes that dialog contains the material design_bottom_sheet container.
                val behavior = BottomSheetBehavior.from(bottomSheet!!)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                // With a peek height of 0, a collapsed sheet shows nothing.
                behavior.peekHeight = 0
            }
        })

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // BottomSheetBehavior.from throws unless this LinearLayout's layout params carry a
        // BottomSheetBehavior; the hide callback is attached to that behavior, not to the one on
        // design_bottom_sheet.
        val bottomSheetLinearLayout = requireView().findViewById<View>(R.id.bottomSheetDialogChecklistOptions_mainLinearLayout) as LinearLayout
        BottomSheetBehavior.from(bottomSheetLinearLayout).setBottomSheetCallback(mBottomSheetBehaviorCallback)

        requireView().findViewById<TextView>(R.id.bottomSheetDialogChecklistOptions_showHideTextView).typeface = UiCommon.getTypefaceNormal(context!!)
        requireView().findViewById<TextView>(R.id.bottomSheetDialogChecklistOptions_editTextView).typeface = UiCommon.getTypefaceNormal(context!!)
        requireView().findViewById<TextView>(R.id.bottomSheetDialogChecklistOptions_deleteTextView).typeface = UiCommon.getTypefaceNormal(context!!)

        requireView().findViewById<TextView>(R.id.bottomSheetDialogChecklistOptions_showHideTextView).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.bottomSheetDialogChecklistOptions_editTextView).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.bottomSheetDialogChecklistOptions_deleteTextView).setOnClickListener(this)

        // Saved values override whatever the setters stored, so a recreated sheet keeps the flags
        // it was opened with.
        if(savedInstanceState != null) {
            mIsItemVisible = savedInstanceState.getBoolean(KEY_IS_ITEM_VISIBLE, true)
            mIsItemEditable = savedInstanceState.getBoolean(KEY_IS_ITEM_EDITABLE, true)
        }

        // A visible item offers Hide and a hidden one offers Show; onClick later reads this label
        // back to pick the option code.
        if(mIsItemVisible) {
            requireView().findViewById<TextView>(R.id.bottomSheetDialogChecklistOptions_showHideTextView).text = getText(R.string.fragmentProjectChecklist_bottomSheetHideItemTitle)
        }
        else {
            requireView().findViewById<TextView>(R.id.bottomSheetDialogChecklistOptions_showHideTextView).text = getText(R.string.fragmentProjectChecklist_bottomSheetShowItemTitle)
        }

        if(mIsItemEditable) {
            requireView().findViewById<TextView>(R.id.bottomSheetDialogChecklistOptions_editTextView).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.bottomSheetDialogChecklistOptions_deleteTextView).visibility = View.VISIBLE
        }
        else {
            requireView().findViewById<TextView>(R.id.bottomSheetDialogChecklistOptions_editTextView).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.bottomSheetDialogChecklistOptions_deleteTextView).visibility = View.GONE
        }
    }

    /**
     * Only the two flags are saved; the listener is not, so a recreated sheet reports nothing
     * until setDialogChecklistOptionsListener is called again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(KEY_IS_ITEM_VISIBLE, mIsItemVisible)
        outState.putBoolean(KEY_IS_ITEM_EDITABLE, mIsItemEditable)
        super.onSaveInstanceState(outState)
    }

    /**
     * The default code stays for the show/hide row when its label is not the Show title, and for
     * any view that matches none of the rows.
     */
    override fun onClick(view: View?) {
        // Option codes: 31 hide (default), 32 show, 33 delete, 34 edit
        var option = CategoryItem.Option(31)
        if (view == requireView().findViewById<TextView>(R.id.bottomSheetDialogChecklistOptions_showHideTextView)) {
            // The choice rests on the displayed text, so this comparison must stay in step with
            // the labels set in onViewCreated.
            if(requireView().findViewById<TextView>(R.id.bottomSheetDialogChecklistOptions_showHideTextView).text.toString() == getString(R.string.fragmentProjectChecklist_bottomSheetShowItemTitle)) {
                option = CategoryItem.Option(32)
            }
        }
        else if (view == requireView().findViewById<TextView>(R.id.bottomSheetDialogChecklistOptions_editTextView)) {
            option = CategoryItem.Option(34)
        }
        else if (view == requireView().findViewById<TextView>(R.id.bottomSheetDialogChecklistOptions_deleteTextView)) {
            option = CategoryItem.Option(33)
        }

        // The listener is told before dismiss, while the fragment is still attached.
        mListener?.onChecklistOptionSelected(option)
        dismiss()
    }

    private fun proceedToExit() {
        mListener?.onChecklistOptionDialogCanceled()
    }

    /**
     * The argument is stored unchanged as the visible flag: passing true produces the Hide label.
     */
    fun setIsItemVisible(isItemHidden: Boolean) {
        mIsItemVisible = isItemHidden
    }

    fun setIsItemEditable(isItemEditable: Boolean) {
        mIsItemEditable = isItemEditable
    }

    fun setDialogChecklistOptionsListener(listener: DialogChecklistOptionsListener) {
        mListener = listener
    }

    /**
     * onChecklistOptionSelected follows a tap on a row; onChecklistOptionDialogCanceled follows
     * the sheet reaching STATE_HIDDEN.
     */
    interface DialogChecklistOptionsListener {
        fun onChecklistOptionSelected(option: CategoryItem.Option)
        fun onChecklistOptionDialogCanceled()
    }
}
