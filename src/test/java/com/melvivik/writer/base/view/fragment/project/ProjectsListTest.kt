/*
 * Drives the projects home screen under Robolectric across its three tabs, where page 0 is
 * Current, 1 is Past and 2 is Archived. Every test seeds projects through the SDK with a due date
 * offset in days, then reads each tab's rows through the Projects helpers. It checks that refresh,
 * sorting, search with the tab count, and the archive, unarchive and delete options all move names
 * between tabs. Results are read by waiting on the main looper through App.awaitMain, so each
 * assertion that follows an asynchronous step sits behind such a wait.
 */
package com.melvivik.writer.base.view.fragment.project

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.melvivik.writer.base.App
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar
import com.melvivik.writer.base.view.dialog.DialogCustomAlert
import com.melvivik.writer.base.view.dialog.project.BottomSheetDialogFilterProjects
import com.melvivik.writer.base.view.dialog.project.BottomSheetDialogProjectOptions
import com.melvivik.writer.base.view.fragment.project.Projects.names
import com.melvivik.writer.base.view.fragment.project.Projects.page
import com.melvivik.writer.lib.projects.model.project.PWProjectStatus
import com.melvivik.writer.lib.projects.model.project.response.PWProjectResponse
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.melvivik.writer.lib.projects.tool.callback.project.PWProjectsCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWUnarchiveProjectCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProjectsListTest {

    /**
     * Runs before every test, ahead of any sign-in or seeding.
     */
    @Before
    fun setUp() = App.online()

    @Test
    fun projectsMadeBeforeTheAppStartsShowOnTheCurrentTabWithoutARefresh() {
        // Sign-in and service setup come before seed, because seed calls PWProjectService
        // directly.
        App.signIn()
        WriterApplication.getInstance().initializeProjectService()
        // The project is seeded before the home screen launches, so it exists before the first
        // load.
        Projects.seed("Pre Outline", 5)
        val base = Projects.base(Projects.home())
        // page() throws while the pager or its page view does not exist yet, because of the !! and
        // requireView; runCatching turns that into false so the wait keeps polling instead of
        // failing.
        App.awaitMain { base.isResumed && runCatching { "Pre Outline" in names(page(base, 0)) }.getOrDefault(false) }
    }

    @Test
    fun refreshShowsTabsThenSearchAndSortByDateCreated() {
        val home = Projects.home()
        // An empty Archived page (other tests leave projects archived) must not post its count as the Current tab's.
        (App.answer<PWProjectsCallback> { PWProjectService.requestProjects(it) } as PWProjectResponse.ProjectsResponse).projects
            .filter { it.getProjectStatus() == PWProjectStatus.INACTIVE }
            .forEach { p -> App.answer<PWUnarchiveProjectCallback> { PWProjectService.unarchiveProject(p.getProjectId(), it) } }
        // The sign of the day offset picks the tab: Essay (+9) is expected on Current and Old (−3)
        // on Past.
        Projects.seed("Lst Essay", 9); Projects.seed("Lst Old", -3)
        Thread.sleep(1000) // the stand-in notes creation times to the second
        Projects.seed("Lst Report", 4)
        // Waits until the refresh has brought Lst Essay onto the Current tab.
        val base = Projects.refresh(home, 0, "Lst Essay")
        // Keeps only this test's projects, because projects left by other tests share the same
        // lists.
        val ours = { tab: Int -> names(page(base, tab)).filter { it.startsWith("Lst") } }
        // In the default order, Report (due in 4 days) comes before Essay (due in 9).
        assertEquals(listOf("Lst Report", "Lst Essay"), ours(0))
        assertEquals(listOf("Lst Old"), ours(1))

        page(base, 0).rootView.findViewById<View>(R.id.fragmentProject_projectFilterLinearLayout).performClick()
        App.awaitMain { home.supportFragmentManager.fragments.any { it is BottomSheetDialogFilterProjects && it.view != null } }
        home.supportFragmentManager.fragments.filterIsInstance<BottomSheetDialogFilterProjects>().single().requireView()
            .findViewById<View>(R.id.bottomSheetDialogFilterProjects_sortByDateCreatedLinearLayout).performClick()
        // Sorting by date created reverses them, since Essay was created at least a second before
        // Report.
        assertEquals(listOf("Lst Essay", "Lst Report"), ours(0))

        base.requireView().findViewById<View>(R.id.customActionBar_rightMenuImageView).performClick()
        assertTrue(base.requireView().findViewById<View>(R.id.customActionBar_searchToolBarConstraintLayout).isShown)
        val search = base.requireView().findViewById<EditText>(R.id.customWGSearchLayout_editText_search)
        "lst rep".forEach { search.append(it.toString()) }
        App.awaitMain { names(page(base, 0)) == listOf("Lst Report") }
        // Reads the count badge in the custom view of tab 0; the !! fails if the tab or its view
        // is missing.
        val count = { base.requireView().findViewById<CustomActionBar>(R.id.fragmentProjectsBase_customActionBar).getTabLayout().getTabAt(0)!!
            .customView!!.findViewById<TextView>(R.id.customTabTitleLayout_countTextView).text.toString() }
        assertEquals("1", count())
        base.requireView().findViewById<View>(R.id.customWGSearchLayout_imageButton_searchClear).performClick()
        App.awaitMain { names(page(base, 0)).size > 1 }
        // After clearing the search, the badge must again match the full number of rows on the
        // page.
        assertEquals(names(page(base, 0)).size.toString(), count())
    }

    @Test
    fun theOptionsSheetArchivesUnarchivesAndDeletesAfterConfirming() {
        val home = Projects.home()
        // A due date 2 days back places the project on the Past tab, where the first option is
        // chosen.
        Projects.seed("Opt Thesis", -2)
        val base = Projects.refresh(home, 1, "Opt Thesis")

        // Opens the row's options sheet and clicks whichever of its two options shows the wanted
        // text; single() fails if neither or both match, so the option's position on the sheet
        // does not matter.
        fun choose(tab: Int, option: Int) {
            Projects.row(page(base, tab), "Opt Thesis").findViewById<View>(R.id.fragmentProjectItem_moreMenuLinearLayout).performClick()
            App.awaitMain { home.supportFragmentManager.fragments.any { it is BottomSheetDialogProjectOptions && it.view != null } }
            val sheet = home.supportFragmentManager.fragments.filterIsInstance<BottomSheetDialogProjectOptions>().single().requireView()
            val text = home.getString(option)
            mapOf(R.id.bottomSheetDialogBase_optionOneTextView to R.id.bottomSheetDialogBase_optionOneLinearLayout,
                    R.id.bottomSheetDialogBase_optionTwoTextView to R.id.bottomSheetDialogBase_optionTwoLinearLayout)
                .entries.single { sheet.findViewById<TextView>(it.key).text == text }
                .let { sheet.findViewById<View>(it.value).performClick() }
        }
        choose(1, R.string.fragmentProjectListBottomSheet_optionArchiveText)
        // Archiving must move the project from Past to Archived, and the wait checks both tabs.
        App.awaitMain { "Opt Thesis" in names(page(base, 2)) && "Opt Thesis" !in names(page(base, 1)) }
        choose(2, R.string.fragmentProjectListBottomSheet_optionUnarchiveText)
        App.awaitMain { "Opt Thesis" in names(page(base, 1)) }
        choose(1, R.string.fragmentProjectListBottomSheet_optionDeleteText)
        App.awaitMain { home.supportFragmentManager.fragments.any { it is DialogCustomAlert } }
        // The confirmation is an AlertDialog hosted by DialogCustomAlert.
        val confirm = home.supportFragmentManager.fragments.filterIsInstance<DialogCustomAlert>().single().dialog as AlertDialog
        // On this dialog the negative button confirms the delete, as the wait below expects the
        // project gone from both tabs.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        App.awaitMain { base.isResumed && "Opt Thesis" !in names(page(base, 1)) && "Opt Thesis" !in names(page(base, 2)) }
    }
}
