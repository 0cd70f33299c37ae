/*
 * Shows a BottomSheetDialogBase sheet offering three length units (characters, words and pages)
 * and marks the one already chosen. The companion's show function stores the preselected label in
 * a companion field, then builds the sheet, gives it the listener and shows it under TAG.
 * onViewCreated sets the title and option labels through the base class and makes the check image
 * of the matching option visible. A second companion function finds a sheet already held by the
 * fragment manager under TAG and gives it a new listener. When accessibility is on, the option
 * list is announced shortly after the view is created.
 */
package com.melvivik.writer.base.view.dialog.project

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.FragmentManager

import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.view.dialog.BottomSheetDialogBase

class BottomSheetDialogProjectLengthUnit : BottomSheetDialogBase(BOTTOM_SHEET_ID_PROJECT_LENGTH_UNIT, true) {

    companion object {

        val TAG = BottomSheetDialogProjectLengthUnit::class.java.simpleName
        const val BOTTOM_SHEET_ID_PROJECT_LENGTH_UNIT = 500106
        /**
         * This is a companion field, so it belongs to the class, not to an instance: it outlives
         * fragment recreation within the same process and is overwritten by each show call.
         */
        private var selectedOption: String? = null

        fun showBottomSheetDialogProjectLengthUnits(fragmentManager: FragmentManager, listener: BottomSheetDialogBaseListener, selectedOption: String? = null) {
            this.selectedOption = selectedOption
            val bottomSheetDialogProjectLengthUnit = BottomSheetDialogProjectLengthUnit()
            bottomSheetDialogProjectLengthUnit.setBottomSheetDialogBaseListener(listener)
            bottomSheetDialogProjectLengthUnit.show(fragmentManager, TAG)
        }

        /**
         * Does nothing if no fragment is registered under TAG or if that fragment is of another
         * type.
         */
        fun updateBottomSheetDialogProjectLengthUnitListener(supportFragmentManager: FragmentManager, listener: BottomSheetDialogBaseListener) {
            val bottomSheetFragment = supportFragmentManager.findFragmentByTag(TAG)
            if(bottomSheetFragment != null && bottomSheetFragment is BottomSheetDialogProjectLengthUnit) {
                bottomSheetFragment.setBottomSheetDialogBaseListener(listener)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleText(getString(R.string.bottomSheetDialog_projectLengthUnits_titleText))
        setOptions(
            optionOne = getString(R.string.bottomSheetDialog_projectLengthUnits_optionCharacters),
            optionTwo = getString(R.string.bottomSheetDialog_projectLengthUnits_optionWords),
            optionThree = getString(R.string.bottomSheetDialog_projectLengthUnits_optionPages) )

        // The stored value is matched against the same localized strings passed to setOptions, and
        // a value equal to none of them marks nothing. For example, passing the words label makes
        // only the second option's image visible.
        if(selectedOption != null) {
            when(selectedOption) {
                getString(R.string.bottomSheetDialog_projectLengthUnits_optionCharacters) -> {
                    requireView().findViewById<ImageView>(R.id.bottomSheetDialogBase_optionOneImageView).visibility = View.VISIBLE
                }
                getString(R.string.bottomSheetDialog_projectLengthUnits_optionWords) -> {
                    requireView().findViewById<ImageView>(R.id.bottomSheetDialogBase_optionTwoImageView).visibility = View.VISIBLE
                }
                getString(R.string.bottomSheetDialog_projectLengthUnits_optionPages) -> {
                    requireView().findViewById<ImageView>(R.id.bottomSheetDialogBase_optionThreeImageView).visibility = View.VISIBLE
                }
            }
        }

        // context!! is read during view creation, while the fragment is attached.
        if(BlCommon.isAccessibilityEnabled(context!!)) {
            // Handler() binds to the calling thread's looper, here the main thread. The context is
            // read only when the runnable fires, 100 ms later, and a detached sheet announces nothing.
            Handler().postDelayed(Runnable { val ctx = context ?: return@Runnable; BlCommon.announceForAccessibility(ctx, getString(R.string.bottomSheetDialog_projectLengthUnits_contentDescriptionAnnounceItems)) }, 100)
        }
    }
}
