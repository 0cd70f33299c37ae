/*
 * Shows a bottom sheet of citation content types (book, journal, music, website) and puts a check
 * mark on the one passed to show. The companion's show stores that choice in shared static state,
 * builds the dialog, attaches the listener and shows it under a class-name tag. onViewCreated then
 * reads that state to place the mark.
 */
package com.melvivik.writer.base.view.dialog.source

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.view.dialog.BottomSheetDialogBase

// bottom sheet dialog to select third party content type
class BottomSheetDialogAddCitationSelectType : BottomSheetDialogBase(BOTTOM_SHEET_ID_WORLD_CAT_SELECT_TYPE, true), View.OnClickListener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitleText()
        // The null fills option slot two, so the other types shift: Journal is slot three, Music
        // four and Website five. This is why the check-mark views below skip option two.
        val blankOption: String? = null
        setOptions(getString(R.string.fragmentSourcesSearchReader_searchTypeBook), blankOption, getString(R.string.fragmentSourcesSearchReader_searchTypeJournal), getString(R.string.fragmentSourcesSearchReader_searchTypeMusic), getString(R.string.fragmentSourcesSearchReader_searchTypeWebsite))

        // mark the previously selected option
        selectedOption?.let {
            // Matching is by displayed string, so any text other than these four localized labels
            // matches no branch, and no mark is set visible.
            if(it == getString(R.string.fragmentSourcesSearchReader_searchTypeBook)) {
                val imageViewCheckMarkOne: ImageView = view.findViewById(R.id.bottomSheetDialogBase_optionOneImageView)
                imageViewCheckMarkOne.visibility = View.VISIBLE
            } else if(it == getString(R.string.fragmentSourcesSearchReader_searchTypeJournal)) {
                val imageViewCheckMarkThree: ImageView = view.findViewById(R.id.bottomSheetDialogBase_optionThreeImageView)
                imageViewCheckMarkThree.visibility = View.VISIBLE
            } else if(it == getString(R.string.fragmentSourcesSearchReader_searchTypeMusic)) {
                val imageViewCheckMarkFour: ImageView = view.findViewById(R.id.bottomSheetDialogBase_optionFourImageView)
                imageViewCheckMarkFour.visibility = View.VISIBLE
            } else if(it == getString(R.string.fragmentSourcesSearchReader_searchTypeWebsite)) {
                val imageViewCheckMarkFive: ImageView = view.findViewById(R.id.bottomSheetDialogBase_optionFiveImageView)
                imageViewCheckMarkFive.visibility = View.VISIBLE
            }
        }

        // The announcement is posted 100 ms later on a Handler for the current thread's looper.
        // Context is read again inside the runnable, so a fragment detached by then skips the
        // announcement.
        if(BlCommon.isAccessibilityEnabled(context!!)) {
            Handler().postDelayed ({
                val ctx = context ?: return@postDelayed
                BlCommon.announceForAccessibility(ctx, getString(R.string.dialogFilterAssetsFive_typeContentDescription))
            }, 100)
        }
    }


    companion object {
        private val TAG: String = BottomSheetDialogAddCitationSelectType::class.java.simpleName
        const val BOTTOM_SHEET_ID_WORLD_CAT_SELECT_TYPE = 500104

        /**
         * This lives in the companion, so all instances share one value. It stays set until the
         * next show call overwrites it.
         */
        var selectedOption: String? = null

        /**
         * selectedOption is assigned before the instance is created because onViewCreated reads
         * it. The default null matches no branch, so no mark is shown.
         */
        fun show(fragmentManager: FragmentManager, listener: BottomSheetDialogBaseListener, selectedOption: String? = null) {
            BottomSheetDialogAddCitationSelectType.selectedOption = selectedOption
            val bottomSheetDialogAddCitationSelectType = BottomSheetDialogAddCitationSelectType()
            bottomSheetDialogAddCitationSelectType.setBottomSheetDialogBaseListener(listener)
            bottomSheetDialogAddCitationSelectType.show(fragmentManager, TAG)
        }

        /**
         * Finds a dialog already shown under TAG and gives it the new listener. Does nothing if no
         * fragment has that tag or the fragment is another type.
         */
        fun updateBottomSheetDialogAddCitationSelectTypeListener(supportFragmentManager: FragmentManager, listener: BottomSheetDialogBaseListener) {
            supportFragmentManager.findFragmentByTag(TAG )?.let { fragment ->
                if(fragment is BottomSheetDialogAddCitationSelectType) {
                    fragment.setBottomSheetDialogBaseListener(listener)
                }
            }
        }
    }

}
