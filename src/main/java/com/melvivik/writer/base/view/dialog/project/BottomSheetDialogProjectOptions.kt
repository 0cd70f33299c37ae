/*
 * A bottom sheet lists the actions for one project, and which actions appear depends on the
 * project list mode it was opened for. The companion's show creates the sheet, stores the mode and
 * listener, and adds it under TAG. updateBottomSheetDialogProjectOptionsListener later finds it by
 * that same tag. Only the mode goes into the saved state, as an enum ordinal; onViewCreated reads
 * it back before building the options, so order of restore and use matters. Both option rows get
 * the same margins and padding, and accessibility users get an announcement and focus on the first
 * option.
 */
package com.melvivik.writer.base.view.dialog.project

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.view.dialog.BottomSheetDialogBase
import com.melvivik.writer.base.view.dialog.BottomSheetDialogBase.BottomSheetDialogBaseListener
import com.melvivik.writer.base.view.fragment.project.FragmentProjects.FragmentProjectsMode

class BottomSheetDialogProjectOptions : BottomSheetDialogBase(
    BOTTOM_SHEET_ID_PROJECT_OPTIONS),
    View.OnClickListener {

    companion object {

        private const val EXTRAS_FRAGMENT_PROJECT_MODE =
            "extras_fragment_project_mode_bt"

        private val TAG =
            BottomSheetDialogProjectOptions::class.java.simpleName

        /**
         * This id is passed to BottomSheetDialogBase's constructor, so the base and its listener
         * can tell this sheet apart from other sheets.
         */
        const val BOTTOM_SHEET_ID_PROJECT_OPTIONS = 500105

        /**
         * The mode and listener must be set before show, because onViewCreated reads the mode when
         * the view is built.
         */
        fun show(
            supportFragmentManager: FragmentManager,
            fragmentProjectsMode: FragmentProjectsMode,
            listener:
            BottomSheetDialogBaseListener) {

            val bottomSheetDialogProjectListOptions =
                BottomSheetDialogProjectOptions()
            bottomSheetDialogProjectListOptions.setFragmentProjectsMode(
                fragmentProjectsMode)
            bottomSheetDialogProjectListOptions.setBottomSheetDialogBaseListener(
                listener)
            bottomSheetDialogProjectListOptions.show(
                supportFragmentManager,
                TAG)
        }

        /**
         * The listener is not written into the saved state, so this hands a new one to a sheet the
         * FragmentManager already holds; it does nothing if no fragment has TAG.
         */
        fun updateBottomSheetDialogProjectOptionsListener(
            supportFragmentManager: FragmentManager,
            listener:
            BottomSheetDialogBaseListener) {

            val bottomSheetDialog =
                supportFragmentManager.findFragmentByTag(TAG)

            if ((bottomSheetDialog != null) &&
                (bottomSheetDialog is BottomSheetDialogProjectOptions)) {

                bottomSheetDialog.
                    setBottomSheetDialogBaseListener(listener)
            }
        }
    }

    /**
     * PROJECTS_CURRENT is used when show was not the entry point and no state was saved.
     */
    private var mFragmentProjectsMode: FragmentProjectsMode = FragmentProjectsMode.PROJECTS_CURRENT


    private fun setFragmentProjectsMode(fragmentProjectsMode: FragmentProjectsMode) {

        mFragmentProjectsMode = fragmentProjectsMode
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        var extrasBundle: Bundle? = savedInstanceState

        // The restore indexes values() by the stored ordinal. For example, a mode saved as ordinal
        // 2 comes back as values()[2]; a bundle without the key yields 0, the first constant.
        if (extrasBundle != null) {

            mFragmentProjectsMode =
                FragmentProjectsMode.values()[extrasBundle.getInt(EXTRAS_FRAGMENT_PROJECT_MODE)]
        }

        setTitleText()

        // PROJECTS_CURRENT gets only delete. Past projects get archive then delete, and archived
        // ones get unarchive then delete, so option one's meaning differs by mode.
        when (mFragmentProjectsMode) {

            FragmentProjectsMode.PROJECTS_CURRENT -> {

                setOptions(
                    getString(R.string.fragmentProjectListBottomSheet_optionDeleteText))
            }

            FragmentProjectsMode.PROJECTS_PAST -> {

                setOptions(
                    getString(R.string.fragmentProjectListBottomSheet_optionArchiveText),
                    getString(R.string.fragmentProjectListBottomSheet_optionDeleteText))
            }

            FragmentProjectsMode.PROJECTS_ARCHIVED -> {

                setOptions(
                    getString(R.string.fragmentProjectListBottomSheet_optionUnarchiveText),
                    getString(R.string.fragmentProjectListBottomSheet_optionDeleteText))
            }
        }

        // Both option rows get 5dp above and below and 25dp left padding; only the row ids differ
        // between the two blocks.
        val linearLayoutParamsOptionOne =
            requireView().findViewById<LinearLayout>(
                R.id.bottomSheetDialogBase_optionOneLinearLayout).
                layoutParams as LinearLayout.LayoutParams

        linearLayoutParamsOptionOne.setMargins(
            0,
            UiCommon.dpToPx(5, resources),
            0,
            UiCommon.dpToPx(5, resources))

        // The edited params are assigned back so the new margins reach the view's layout.
        requireView().findViewById<LinearLayout>(
            R.id.bottomSheetDialogBase_optionOneLinearLayout).
            layoutParams = linearLayoutParamsOptionOne

        requireView().findViewById<LinearLayout>(
            R.id.bottomSheetDialogBase_optionOneLinearLayout).
            setPadding(UiCommon.dpToPx(25, resources), 0, 0, 0)

        val linearLayoutParamsOptionTwo =
            requireView().findViewById<LinearLayout>(
                R.id.bottomSheetDialogBase_optionTwoLinearLayout).
                layoutParams as LinearLayout.LayoutParams

        linearLayoutParamsOptionTwo.setMargins(
            0,
            UiCommon.dpToPx(5, resources),
            0,
            UiCommon.dpToPx(5, resources))

        requireView().findViewById<LinearLayout>(
            R.id.bottomSheetDialogBase_optionTwoLinearLayout).
            layoutParams = linearLayoutParamsOptionTwo

        requireView().findViewById<LinearLayout>(
            R.id.bottomSheetDialogBase_optionTwoLinearLayout).
            setPadding(UiCommon.dpToPx(25, resources), 0, 0, 0)

        // The announcement is delayed 100ms, and focus moves to option one after 1000ms, so the
        // focus change comes after the spoken text.
        if (BlCommon.isAccessibilityEnabled(context!!)) {

            Handler().postDelayed(

                {
                    // The delayed task can run after the fragment loses its context, and this
                    // return skips the announcement in that case.
                    val ctx = context ?: return@postDelayed
                    BlCommon.announceForAccessibility(
                        ctx,
                        getString(R.string.dialogFilterAssets_typeContentDescription))
                },
                100)

            BlCommon.focusViewForAccessibility(
                context!!,
                requireView().findViewById<LinearLayout>(
                    R.id.bottomSheetDialogBase_optionOneLinearLayout),
                1000,
                false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {

        // The ordinal is what onViewCreated reads back to pick the options after the sheet is
        // recreated.
        outState.putInt(
            EXTRAS_FRAGMENT_PROJECT_MODE,
            mFragmentProjectsMode.ordinal)

        super.onSaveInstanceState(outState)
    }
}
