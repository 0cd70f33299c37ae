/*
 * Shows projects as rows of titles in a RecyclerView and passes the tapped project to the listener
 * given at construction. onCreateViewHolder inflates a row, and onBindViewHolder hands the project
 * at that position, together with the shared listener, to the holder. sortList replaces the
 * backing list with a reordered one and redraws every row.
 */
package com.melvivik.writer.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.lib.projects.model.project.PWProject

class AdapterSelectProjectList(private var projectList: List<PWProject>, private val listener: (PWProject) -> Unit) :
    RecyclerView.Adapter<AdapterSelectProjectList.SelectProjectViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectProjectViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_select_project, parent, false)
        return SelectProjectViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SelectProjectViewHolder, position: Int) {
        val project = projectList[position]
        holder.bind(project, listener)
    }

    override fun getItemCount(): Int = projectList.size

    class SelectProjectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each bind sets the click listener again, so a recycled row reports the project it now
         * shows rather than an earlier one.
         */
        fun bind(project: PWProject, listener: (PWProject) -> Unit) = with(itemView) {
            (findViewById<View>(R.id.itemSelectProject_projectTitle) as TextView).text = project.getProjectName()
            setOnClickListener { listener(project) }
        }
    }

    // Projects that are not overdue come first; both groups are sorted by name
    fun sortList() {
        // Lower-casing the name makes the order ignore case, and because filter keeps order, both
        // groups below stay alphabetical.
        val tmpProjectList = projectList.sortedBy { pwProject -> pwProject.getProjectName().toLowerCase() }
        // Only a negative date difference counts as overdue, so a difference of exactly zero goes
        // to the first group; getDateDifference runs twice per project.
        val notOverdueItemList = tmpProjectList.filter { (BlCommon.getDateDifference(it.getProjectDueDate()) >= 0) }
        val overdueItemList = tmpProjectList.filter { (BlCommon.getDateDifference(it.getProjectDueDate()) < 0) }
        projectList = notOverdueItemList + overdueItemList
        // Any position may have moved, so the whole list is redrawn instead of single items.
        notifyDataSetChanged()
    }
}
