package com.melvivik.writer.base.view.fragment.source

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvivik.writer.base.App
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.util.ui.input.CustomInputTextLayout
import com.melvivik.writer.base.view.activity.ActivityHome
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.projects.model.project.PWProjectStyle
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.melvivik.writer.lib.projects.tool.callback.project.PWCreateProjectCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** The Sources tab of a signed-in student whose default project uses [style]. */
@RunWith(RobolectricTestRunner::class)
class SourcesTest {

    private lateinit var home: ActivityHome

    private fun openSources(style: PWProjectStyle = PWProjectStyle.MLA_8) {
        org.robolectric.shadows.ShadowLog.stream = System.out
        home = App.launchHome() as ActivityHome
        var project: PWProject? = null
        WriterApplication.instance.initializeProjectService()
        PWProjectService.createProject(PWProject("Rivers essay", Calendar.getInstance()).apply { setProjectStyle(style) },
                object : PWCreateProjectCallback {
                    override fun onCreateProjectSuccess(created: PWProject) { project = created }
                    override fun onCreateProjectError(errorEvent: PWErrorEvent) = throw AssertionError(errorEvent.toString())
                })
        App.awaitMain { project != null }
        WriterApplication.instance.setDefaultProject(project!!)
        home.findViewById<BottomNavigationView>(R.id.activityHome_bottomNavigationView).selectedItemId = R.id.bottomNavigation_action_sources
        shown<FragmentSources>()
    }

    private inline fun <reified F : Fragment> shown(): F {
        var found: F? = null
        println("DBG waiting " + F::class.java.simpleName)
        App.awaitMain { found = home.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull { it.isResumed }; found != null }
        return found!!
    }

    private fun <V : View> Fragment.view(id: Int): V = requireView().findViewById(id)

    private fun RecyclerView.rows(): List<View> {
        println("DBG rows")
        App.awaitMain { (adapter?.itemCount ?: 0) > 0 && childCount > 0 }
        return (0 until childCount).map { getChildAt(it) }
    }

    @Test
    fun aBookFoundBySearchIsFormattedInTheProjectStyleAndAddedToTheList() {
        openSources()
        shown<FragmentSources>().view<View>(R.id.fragmentSources_searchLinearLayout).performClick()
        val search = shown<FragmentSourcesSearch>()
        search.view<CustomInputTextLayout>(R.id.fragmentSourcesSearch_searchTermCustomInputTextLayout).setText("rivers")
        search.view<View>(R.id.fragmentSourcesSearch_buttonSearch).performClick()

        val results = shown<FragmentSearchCitationResults>()
        val rows = results.view<RecyclerView>(R.id.fragmentCitationResults_recyclerView).rows()
        assertEquals("Rivers of the Ancient World", rows[0].findViewById<TextView>(R.id.bookTitle).text.toString())
        rows[0].performClick()

        val add = shown<FragmentCitationAddToProject>()
        val citation = add.view<TextView>(R.id.fragmentSaveCitation_selectedCitationItemTextView)
        println("DBG citation")
        App.awaitMain { citation.text.startsWith("Natarajan, Priya. Rivers of the Ancient World") }
        add.view<View>(R.id.fragmentSaveCitation_saveButton).performClick()
        App.awaitMain { results.isResumed }
        home.findViewById<BottomNavigationView>(R.id.activityHome_bottomNavigationView).selectedItemId = R.id.bottomNavigation_action_sources

        val list = shown<FragmentSources>().view<RecyclerView>(R.id.fragmentSources_sourcesListRecyclerView)
        App.awaitMain { list.adapter?.itemCount == 1 }
        assertEquals("1  source", shown<FragmentSources>().view<TextView>(R.id.fragmentSources_sourceCountTextView).text.toString())
    }
}
