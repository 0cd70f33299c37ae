package com.melvivik.writer.base.view.fragment.project

import android.widget.CheckBox
import android.widget.TextView
import com.melvivik.writer.base.App
import com.melvivik.writer.base.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProjectDetailsTest {

    @Before
    fun setUp() = App.online()

    @Test
    fun aRowOpensTheChecklistByCategoryAndATickedTaskCountsAsDone() {
        val details = Projects.openDetails(Projects.home(), "Det Essay").requireView()
        assertEquals("Det Essay", details.findViewById<TextView>(R.id.fragmentProjectDetails_projectTitleTextView).text)
        val todo = { details.findViewById<TextView>(R.id.fragmentProjectDetails_projectChecklistTitleTaskCountTextView).text.toString() }
        val before = todo()

        Projects.tasks(Projects.categories(details).first())[1].findViewById<CheckBox>(R.id.customChecklistCategoryItem_itemCheckBox).isChecked = true
        App.awaitMain { todo() != before }
    }
}
