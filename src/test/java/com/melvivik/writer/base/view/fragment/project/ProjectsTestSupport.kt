package com.melvivik.writer.base.view.fragment.project

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvivik.writer.base.App
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.adapter.project.AdapterProjectList
import com.melvivik.writer.base.util.ui.project.CustomChecklistCategoryLayout
import com.melvivik.writer.base.view.activity.ActivityHome
import com.melvivik.writer.base.view.activity.project.ActivityProjectUpdate
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.projects.model.project.PWProjectStyle
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.melvivik.writer.lib.projects.tool.callback.project.PWCreateProjectCallback
import java.util.Calendar
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Projects of the signed-in student (the stand-in keeps them for the whole sandbox, so names are unique). */
object Projects {

    /** Creates a project due in [days] days through the SDK, as the app's create screen sends it. */
    fun seed(name: String, days: Int): PWProject {
        val due = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, days) }
        val project = PWProject(name, due).apply { setProjectStyle(PWProjectStyle.APA) }
        return App.answer<PWCreateProjectCallback> { PWProjectService.createProject(project, it) } as PWProject
    }

    fun home(): ActivityHome = App.launchHome() as ActivityHome

    fun base(home: ActivityHome) = home.supportFragmentManager.fragments.filterIsInstance<FragmentProjectsBase>().single()

    /** Pulls the list to refresh until [name] shows on tab [tab]. */
    fun refresh(home: ActivityHome, tab: Int, name: String): FragmentProjectsBase {
        val base = base(home)
        base.onRefresh()
        App.awaitMain { name in names(page(base, tab)) }
        return base
    }

    fun name(form: Activity, name: String) = form.findViewById<View>(R.id.activityProjectEditBase_projectTitleCustomInputTextLayout)
        .findViewById<EditText>(R.id.customInputTextLayout_editText).setText(name)

    /** Saves the form and returns the project it hands back. */
    fun save(form: Activity): PWProject {
        form.findViewById<View>(R.id.customActionBar_rightMenuLinearLayout).performClick()
        App.awaitMain { form.isFinishing }
        return shadowOf(form).resultIntent.getParcelableExtra("result_data_project_response")!!
    }

    /** The update form, which edits the default project. */
    fun updateForm(project: PWProject): ActivityProjectUpdate {
        WriterApplication.getInstance().setDefaultProject(project)
        return Robolectric.buildActivity(ActivityProjectUpdate::class.java).setup().get()
    }

    /** The page of tab [position] (0 current, 1 past, 2 archived). */
    fun page(base: FragmentProjectsBase, position: Int): RecyclerView =
        base.childFragmentManager.findFragmentByTag("android:switcher:${R.id.fragmentProjectsBase_viewPager}:$position")!!
            .requireView().findViewById(R.id.fragmentProject_projectRecyclerView)

    /** The rows the list shows, in order, each bound as the list binds it. */
    fun rows(list: RecyclerView): List<View> {
        val adapter = list.adapter as AdapterProjectList
        return (0 until adapter.itemCount).map {
            adapter.onCreateViewHolder(list, 0).also { holder -> adapter.onBindViewHolder(holder, it) }.itemView
        }
    }

    fun names(list: RecyclerView) = rows(list).map { it.findViewById<TextView>(R.id.fragmentProjectItem_projectNameTextView).text.toString() }

    fun row(list: RecyclerView, name: String) = rows(list)[names(list).indexOf(name)]

    fun categories(view: View): List<CustomChecklistCategoryLayout> = when (view) {
        is CustomChecklistCategoryLayout -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { categories(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Seeds [name], finds it on the Current tab and opens its details once its checklist shows. */
    fun openDetails(home: ActivityHome, name: String): FragmentProjectDetails {
        seed(name, 6)
        row(page(refresh(home, 0, name), 0), name).findViewById<View>(R.id.fragmentProjectItem_mainLinearLayout).performClick()
        App.awaitMain {
            home.supportFragmentManager.fragments.filterIsInstance<FragmentProjectDetails>().firstOrNull()?.view?.let { categories(it).isNotEmpty() } == true
        }
        return home.supportFragmentManager.fragments.filterIsInstance<FragmentProjectDetails>().single()
    }

    /** The rows of [category]'s task list, expanded first, each bound as the list binds it (row 0 is the add button). */
    fun tasks(category: CustomChecklistCategoryLayout): List<View> {
        if (!category.isExpanded()) category.findViewById<View>(R.id.customChecklistCategoryLayout_linearLayout).performClick()
        val list = category.findViewById<RecyclerView>(R.id.customChecklistCategoryLayout_recyclerView)
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { adapter.createViewHolder(list, adapter.getItemViewType(it)).also { holder -> adapter.bindViewHolder(holder, it) }.itemView }
    }
}
