/*
 * Shows a bottom sheet with three citation conditions, and, or and not, with no option
 * preselected. When accessibility is on, it announces a type description after it appears. The
 * companion's show function builds the dialog, attaches the listener and shows it under the
 * class-name tag.
 */
package com.melvivik.writer.base.view.dialog.source

import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.fragment.app.FragmentManager
import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.view.dialog.BottomSheetDialogBase

// bottom sheet dialog for citation condition options
class BottomSheetDialogCitationConditionTypes : BottomSheetDialogBase(BottomSheetDialogCitationConditionTypes.BOTTOM_SHEET_ID_CONDITION_TYPES) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitleText()
        setOptions(getString(R.string.bottomSheetCitationConditionTypes_and), getString(R.string.bottomSheetCitationConditionTypes_or), getString(R.string.bottomSheetCitationConditionTypes_not))

        // The spoken text is posted 100 ms later. Context is re-read at that point, so a fragment
        // that has been detached skips the announcement.
        if(BlCommon.isAccessibilityEnabled(context!!)) {
            Handler().postDelayed ({
                val ctx = context ?: return@postDelayed
                BlCommon.announceForAccessibility(ctx, ctx.getString(R.string.dialogFilterAssets_typeContentDescription))
            }, 100)
        }
    }

    companion object {
        /**
         * This is the fragment tag passed to show. Being public, other code can use it to look up
         * the shown dialog.
         */
        val TAG: String = BottomSheetDialogCitationConditionTypes::class.java.simpleName
        const val BOTTOM_SHEET_ID_CONDITION_TYPES = 500102

        fun showBottomSheetDialogCitationConditionTypes(supportFragmentManager: FragmentManager, listener: BottomSheetDialogBase.BottomSheetDialogBaseListener) {
            val bottomSheetDialogCitationConditionTypes = BottomSheetDialogCitationConditionTypes()
            bottomSheetDialogCitationConditionTypes.setBottomSheetDialogBaseListener(listener)
            bottomSheetDialogCitationConditionTypes.show(supportFragmentManager, TAG )
        }
    }

}
