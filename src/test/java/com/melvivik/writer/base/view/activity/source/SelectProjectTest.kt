/*
 * Checks that choosing a project in the project picker makes it the application's default project.
 * The test seeds two projects and opens the picker from home. It binds the picker's rows by hand,
 * taps the wanted row and passes the picker's result back to home before reading the default.
 */
package com.melvivik.writer.base.view.activity.source

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvivik.writer.base.App
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.view.fragment.FragmentBase.FragmentBaseInteractions
import com.melvivik.writer.base.view.fragment.project.Projects
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectProjectTest {

    @Before
    fun setUp() = App.online()

    @Test
    fun theChosenCurrentProjectBecomesTheDefault() {
        val home = Projects.home()
        Projects.seed("Sel Current", 5); Projects.seed("Sel Past", -5)
        home.onFragmentBaseInteraction(FragmentBaseInteractions(7889), null)
        // App.follow gives back the activity that home started, here the project picker.
        val select = App.follow(home) { it is ActivitySelectProject } as ActivitySelectProject
        val list = select.findViewById<RecyclerView>(R.id.activitySelectProject_projectListRecyclerView)
        @Suppress("UNCHECKED_CAST") val adapter = { list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>? }
        // Rows are built by creating and binding a fresh holder for each adapter position, so they
        // exist even when the list has not laid them out; a null adapter gives no rows.
        val rows = {
            (0 until (adapter()?.itemCount ?: 0)).map { adapter()!!.createViewHolder(list, 0).apply { adapter()!!.bindViewHolder(this, it) }.itemView }
        }
        val name = { row: android.view.View -> row.findViewById<TextView>(R.id.itemSelectProject_projectTitle).text.toString() }
        App.awaitMain { rows().any { name(it) == "Sel Current" } }
        // The project seeded with -5 must not be offered at all, so the filtered list of its name
        // must be empty.
        assertEquals(emptyList<String>(), rows().map(name).filter { it == "Sel Past" })
        rows().first { name(it) == "Sel Current" }.performClick()
        App.result(home, select.intent, select)
        assertEquals("Sel Current", WriterApplication.getInstance().defaultProject?.getProjectName())
    }
}
