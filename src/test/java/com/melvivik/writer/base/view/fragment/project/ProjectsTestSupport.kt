package com.melvivik.writer.base.view.fragment.project

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvivik.writer.base.App
import com.melvivik.writer.base.R
import com.melvivik.writer.base.adapter.project.AdapterProjectList
import com.melvivik.writer.base.view.activity.ActivityHome
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.projects.model.project.PWProjectStyle
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.melvivik.writer.lib.projects.tool.callback.project.PWCreateProjectCallback
import java.util.Calendar

/** Projects of the signed-in student (the stand-in keeps them for the whole sandbox, so names are unique). */
object Projects {

    /** Creates a project due in [days] days through the SDK, as the app's create screen sends it. */
    fun seed(name: String, days: Int): PWProject {
        val due = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, days) }
        val project = PWProject(name, due).apply { setProjectStyle(PWProjectStyle.APA) }
        var made: PWProject? = null
        PWProjectService.createProject(project, object : PWCreateProjectCallback {
            override fun onCreateProjectSuccess(project: PWProject) { made = project }
            override fun onCreateProjectError(errorEvent: PWErrorEvent) = error(errorEvent.errorMessage ?: "create failed")
        })
        App.awaitMain { made != null }
        return made!!
    }

    fun home(): ActivityHome = App.launchHome() as ActivityHome

    fun base(home: ActivityHome) = home.supportFragmentManager.fragments.filterIsInstance<FragmentProjectsBase>().single()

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
}
