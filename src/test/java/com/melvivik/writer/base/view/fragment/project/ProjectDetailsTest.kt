package com.melvivik.writer.base.view.fragment.project

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvivik.writer.base.App
import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.ui.project.CustomChecklistCategoryLayout
import com.melvivik.writer.base.view.fragment.project.Projects.names
import com.melvivik.writer.base.view.fragment.project.Projects.page
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProjectDetailsTest {

    @Before
    fun setUp() = App.online()

    private fun categories(view: View): List<CustomChecklistCategoryLayout> = when (view) {
        is CustomChecklistCategoryLayout -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { categories(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aRowOpensTheChecklistByCategoryAndATickedTaskCountsAsDone() {
        val home = Projects.home()
        Projects.seed("Det Essay", 6)
        val base = Projects.base(home)
        base.onRefresh()
        App.awaitMain { "Det Essay" in names(page(base, 0)) }
        Projects.row(page(base, 0), "Det Essay").findViewById<View>(R.id.fragmentProjectItem_mainLinearLayout).performClick()
        App.awaitMain {
            home.supportFragmentManager.fragments.filterIsInstance<FragmentProjectDetails>().firstOrNull()?.view?.let { categories(it).isNotEmpty() } == true
        }
        val details = home.supportFragmentManager.fragments.filterIsInstance<FragmentProjectDetails>().single().requireView()
        assertEquals("Det Essay", details.findViewById<TextView>(R.id.fragmentProjectDetails_projectTitleTextView).text)
        val todo = { details.findViewById<TextView>(R.id.fragmentProjectDetails_projectChecklistTitleTaskCountTextView).text.toString() }
        val before = todo()

        val category = categories(details).first()
        category.findViewById<View>(R.id.customChecklistCategoryLayout_linearLayout).performClick()
        val tasks = category.findViewById<RecyclerView>(R.id.customChecklistCategoryLayout_recyclerView)
        @Suppress("UNCHECKED_CAST") val adapter = tasks.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val first = adapter.createViewHolder(tasks, adapter.getItemViewType(1)).also { adapter.bindViewHolder(it, 1) }.itemView
        first.findViewById<CheckBox>(R.id.customChecklistCategoryItem_itemCheckBox).isChecked = true
        App.awaitMain { todo() != before }
    }
}
