/*
 * Shows project summaries in a RecyclerView and lets the host filter them by name and sort them,
 * without losing the full set. The full list comes from the constructor or from
 * updateProjectSummaries. filterList rebuilds a second, visible list from it, and sortList then
 * reorders that list; every change ends in a notify call so the rows rebind. Each row is filled by
 * ProjectListViewHolder: it first resets the recycled row, then sets the name, due date and
 * progress, then chooses the optional panels by mode. Clicks go to an AdapterProjectListener that
 * the host supplies.
 */
package com.melvivik.writer.base.adapter.project

import android.content.Context
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.project.CustomChecklistCategoryItemLayout
import com.melvivik.writer.base.util.ui.project.ProgressBarAnimation
import com.melvivik.writer.base.view.fragment.project.FragmentProjects.FragmentProjectsMode
import com.melvivik.writer.base.view.fragment.project.FragmentProjectsBase.GetTabCount
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategoryItem
import com.melvivik.writer.lib.projects.model.project.PWProjectSummary

import java.util.Date

/**
 * projectSummaries holds the unfiltered set. fragmentProjectsMode decides which optional panel
 * each row shows and which tab count filterList posts.
 */
class AdapterProjectList(
    private var projectSummaries: List<PWProjectSummary>,
    private val listener: AdapterProjectListener,
    private var fragmentProjectsMode: FragmentProjectsMode
) : RecyclerView.Adapter<AdapterProjectList.ProjectListViewHolder>(){

    /**
     * Starts as the same list as projectSummaries. Every adapter position indexes this list, never
     * projectSummaries, so getItemCount, binding and notifyItemChanged all agree with what is on
     * screen.
     */
    private var filteredProjectSummaries: List<PWProjectSummary> = projectSummaries

    companion object {
        private val TAG = AdapterProjectList::class.java.simpleName
        /**
         * "dd" gives a two-digit day; for example, day 7 becomes 07.
         */
        private const val DATE_FORMAT_DAY_ONLY = "dd"
        /**
         * Gives the abbreviated month name, which bind upper-cases, e.g. "Jan" becomes "JAN".
         */
        private const val DATE_FORMAT_MONTH_ONLY = "MMM"
        /**
         * Used both for the start-date text and for the due date in the row's content description.
         */
        private const val DATE_STARTED_FORMAT = "MM/dd/yy"
    }

    /**
     * The mode passed is the adapter's current one. A mode change made through
     * updateProjectSummaries reaches the rows only when they rebind, which notifyDataSetChanged
     * triggers.
     */
    override fun onBindViewHolder(holder: ProjectListViewHolder, position: Int) {
        holder.bind(filteredProjectSummaries[position], listener, fragmentProjectsMode)
    }

    override fun getItemCount(): Int {
        return filteredProjectSummaries.size
    }

    /**
     * Inflated with attachToRoot false because RecyclerView attaches item views itself. The holder
     * keeps the parent's context for string and typeface lookups.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProjectListViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_projects_recycler_view_item, parent, false)
        return ProjectListViewHolder(view, parent.context)
    }

    /**
     * Replaces both lists, so any filter or sort in effect is dropped until filterList or sortList
     * runs again.
     */
    fun updateProjectSummaries(projectSummaries: List<PWProjectSummary>, fragmentProjectsMode: FragmentProjectsMode) {
        this.projectSummaries = projectSummaries
        this.filteredProjectSummaries = projectSummaries
        this.fragmentProjectsMode = fragmentProjectsMode
        notifyDataSetChanged()

    }

    /**
     * indexOf matches by equals. A null, or a summary that is not in the filtered list (for
     * example, one filtered out), falls back to a full refresh instead of a positional one.
     */
    fun notifyItemChanged(projectSummary: PWProjectSummary?) {
        val index = filteredProjectSummaries.indexOf(projectSummary)
        if (index == -1) {
            notifyDataSetChanged()
        } else { // Stored in filtered list
            // This resolves to RecyclerView's Int overload, not a recursive call.
            notifyItemChanged(index)
        }
    }

    /**
     * Sorts only the filtered list and builds a new list each time; projectSummaries keeps its
     * order. An empty list skips both the sort and the notify. A code not matched below leaves the
     * order unchanged but still notifies.
     */
    fun sortList(sortBy: Int) {
        if (filteredProjectSummaries.isNotEmpty()){
            // Kotlin's sortedBy treats null keys as smallest. Summaries without a project or date
            // therefore lead in ascending order and trail in descending order. Names are
            // lower-cased so letter case does not split the order.
            when(sortBy) {

                // Due date, oldest first
                691 ->
                    filteredProjectSummaries = filteredProjectSummaries.sortedBy { it.project?.getProjectDueDate() }

                // Due date, newest first
                692 ->
                    filteredProjectSummaries = filteredProjectSummaries.sortedByDescending { it.project?.getProjectDueDate() }

                // Project name, A to Z
                693 ->
                    filteredProjectSummaries = filteredProjectSummaries.sortedBy { it.project?.getProjectName()?.toLowerCase() }

                // Project name, Z to A
                694 ->
                    filteredProjectSummaries = filteredProjectSummaries.sortedByDescending { it.project?.getProjectName()?.toLowerCase()}

                // Date created, oldest first
                695 ->
                    filteredProjectSummaries = filteredProjectSummaries.sortedBy { it.project?.getDateCreated() }

                // Date created, newest first
                696 ->
                    filteredProjectSummaries= filteredProjectSummaries.sortedByDescending { it.project?.getDateCreated() }
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Filter the list. The adapter's list will be persisted (not updated), but the number of items returned by
     * [getItemCount] will be updated.
     *
     * @param filterTerm The term to filter by
     * @param sortBy The sort criteria
     * @return The number of filtered items now being managed
     */
    fun filterList(filterTerm: String, sortBy: Int): Int {
        // The filter always starts from the full projectSummaries, so a new term never narrows an
        // earlier result. An empty term restores the full list.
        if (filterTerm.isNotEmpty()) {
            val sorted = ArrayList<PWProjectSummary>()

            for (projectSummary in projectSummaries){
                // Summaries without a project are left out of any non-empty filter.
                if (projectSummary.project == null) continue
                // The match is a case-insensitive substring test; for example, "novel" matches "My
                // Novel Draft".
                if (projectSummary.project?.getProjectName()?.contains(filterTerm, true)!!) {
                    sorted.add(projectSummary)
                }
            }

            this.filteredProjectSummaries = sorted

        } else {
            this.filteredProjectSummaries = projectSummaries
        }

        this.notifyDataSetChanged()
        // Sorting must follow the filter because the filter rebuilds the list in projectSummaries
        // order. sortList notifies a second time when the list is not empty.
        sortList(sortBy)
        Log.d(TAG, "ProjectMode: $fragmentProjectsMode")
        var tabNumber: Int? = null
        // These three are all the modes there are, so the tab number is always set. The count
        // posted is always the filtered size.
        when(fragmentProjectsMode) {
            FragmentProjectsMode.PROJECTS_CURRENT -> { tabNumber = 0}
            FragmentProjectsMode.PROJECTS_PAST -> { tabNumber = 1 }
            FragmentProjectsMode.PROJECTS_ARCHIVED -> { tabNumber = 2 }
            else -> {}
        }


        // GetTabCount carries the filtered count, the mode and the tab index, so the host can
        // label the matching tab.
        BusManager.post(GetTabCount(filteredProjectSummaries.size, fragmentProjectsMode, tabNumber!!))
        // Sorting never changes the size, so this equals the count posted above.
        return filteredProjectSummaries.size
    }

    /**
     * Clears only when there is something to clear, avoiding a needless refresh. New empty lists
     * replace the old ones instead of mutating them.
     */
    fun resetProjectList() {
        if (projectSummaries.isNotEmpty()) {
            this.projectSummaries = ArrayList()
            this.filteredProjectSummaries = ArrayList()
            this.notifyDataSetChanged()
        }
    }

    /**
     * Holds the inflated row and a context for resources. Views are looked up with findViewById on
     * every bind rather than cached.
     */
    class ProjectListViewHolder(itemView: View, private var context: Context) : RecyclerView.ViewHolder(itemView) {


        /**
         * The return type is Any because the try yields Unit and the catch yields the Int from
         * Log.d. Any exception stops binding where it happened. The name is set and the dates,
         * click listener and optional panels are cleared first, so only the previous item's
         * progress can be left set.
         */
        fun bind(projectSummary: PWProjectSummary, listener: AdapterProjectListener, fragmentProjectsMode: FragmentProjectsMode): Any {
            return try {
                itemView.findViewById<TextView>(R.id.fragmentProjectItem_projectNameTextView).text =
                    projectSummary.project?.getProjectName()
                itemView.findViewById<TextView>(R.id.fragmentProjectItem_projectNameTextView)
                    .setTypeface(UiCommon.getTypefaceBold(itemView.context))
                itemView.findViewById<LinearLayout>(R.id.fragmentProjectItem_mainLinearLayout).setOnClickListener(null)
                itemView.findViewById<TextView>(R.id.fragmentProjectItem_dueMonthTextView)?.text = ""
                itemView.findViewById<TextView>(R.id.fragmentProjectItem_dueDayTextView)?.text = ""
                hideOptionalViews()
                // A summary without a project throws here. The outer catch handles it, so the name
                // is shown and the dates, listeners and optional panels are cleared, but progress
                // is not updated.
                val numberOfDays = BlCommon.getDateDifference(projectSummary.project!!.getProjectDueDate())

                // Month and day are both formatted from the same due date that numberOfDays was
                // measured against.
                itemView.findViewById<TextView>(R.id.fragmentProjectItem_dueMonthTextView)?.apply {
                    text =
                        DateFormat.format(DATE_FORMAT_MONTH_ONLY, projectSummary.project?.getProjectDueDate()).toString()
                            .toUpperCase()
                }

                itemView.findViewById<TextView>(R.id.fragmentProjectItem_dueDayTextView)?.apply {
                    text = DateFormat.format(DATE_FORMAT_DAY_ONLY, projectSummary.project?.getProjectDueDate())
                }

                // Colour and font weight depend only on the day count from getDateDifference, not
                // on the date text itself.
                setDueDateColor(numberOfDays,
                    itemView.findViewById<TextView>(R.id.fragmentProjectItem_dueMonthTextView),
                    itemView.findViewById<TextView>(R.id.fragmentProjectItem_dueDayTextView))

                // Updating progress
                val progress = BlCommon.getChecklistProgress(projectSummary.checklists)
                // Only exactly 100 counts as complete; this later picks the completed panel when
                // no incomplete items remain.
                val isChecklistComplete = progress == 100
                itemView.findViewById<TextView>(R.id.fragmentProjectItem_progressPercentageTextView).text =
                    String.format(
                        itemView.context.getString(R.string.fragmentProjectListItem_progressPercentageText),
                        "$progress%")

                // Updating progress bar animation
                try {
                    // Animates from the bar's current value to the new one over 1000 ms. On a
                    // recycled row, the starting value is the previous item's progress. The inner
                    // catch logs a failed animation without skipping the rest of bind.
                    val progressBar = itemView.findViewById<ProgressBar>(R.id.fragmentProjectItem_progressBar)
                    val anim = ProgressBarAnimation(progressBar, progressBar.progress.toFloat(), progress.toFloat())
                    anim.duration = 1000
                    itemView.findViewById<ProgressBar>(R.id.fragmentProjectItem_progressBar)?.startAnimation(anim)
                } catch (e: Exception) {
                    Log.d(ProjectListViewHolder::class.java.simpleName, "Exception Occurred: " + e.message)
                }

                // Set click listener for entire item
                itemView.findViewById<LinearLayout>(R.id.fragmentProjectItem_mainLinearLayout)
                    .setOnClickListener {
                        // The closure captures the summary bound here, so the click reports this
                        // summary even if the list changes before the tap.
                        listener.onItemClicked(projectSummary)
                    }

                // Display and configure optional views
                hideOptionalViews()
                when (fragmentProjectsMode) {
                    FragmentProjectsMode.PROJECTS_CURRENT -> {

                        // Get most recent checklist items
                        val categoryItems = getMostRecentCategoryItems(projectSummary.checklists)
                        if (categoryItems.isNotEmpty()) {
                            itemView.findViewById<LinearLayout>(R.id.fragmentProjectListItem_upcomingTasksMainLinearLayout)
                                .visibility = View.VISIBLE

                            // Set tasks count
                            val tasksCount = BlCommon.getChecklistTodoCount(projectSummary.checklists)
                            itemView.findViewById<TextView>(R.id.fragmentProjectListItem_tasksCountTextView)
                                .text = tasksCount.toString()
                            if (BlCommon.isAccessibilityEnabled(itemView.context)) {
                                itemView.findViewById<TextView>(R.id.fragmentProjectListItem_upcomingTasksLabelTextView).contentDescription =
                                    String.format(
                                        itemView.context.getString(R.string.fragmentProjectListItem_contentDescriptionUpcomingChecklistTasksText),
                                        tasksCount)
                            }

                            // Set click listener for 'See All' text
                            itemView.findViewById<TextView>(R.id.fragmentProjectListItem_seeAllTextView)
                                .setOnClickListener {
                                    listener.onItemClicked(projectSummary)
                                }

                            // Cleared first because a recycled row may still hold task rows from
                            // an earlier item.
                            itemView.findViewById<LinearLayout>(R.id.fragmentProjectListItem_categoriesLinearLayout)
                                .removeAllViews()
                            // Add up to 2 tasks
                            for (i in 0 until minOf(2, categoryItems.size)) {
                                val customChecklistCategoryItemLayout =
                                    CustomChecklistCategoryItemLayout(itemView.context)
                                customChecklistCategoryItemLayout.setChecklistCategoryItem(categoryItems[i])
                                // The adapter listener can be passed here because
                                // AdapterProjectListener extends the item layout's listener.
                                customChecklistCategoryItemLayout.setChecklistCategoryItemListener(listener)
                                itemView.findViewById<LinearLayout>(R.id.fragmentProjectListItem_categoriesLinearLayout)
                                    .addView(customChecklistCategoryItemLayout)
                            }
                        } else {
                            // If there are no categories
                            if (isChecklistComplete) {
                                itemView.findViewById<ConstraintLayout>(R.id.fragmentProjectListItem_tasksCompletedMainConstraintLayout)
                                    .visibility = View.VISIBLE

                            } else {
                                itemView.findViewById<ConstraintLayout>(R.id.fragmentProjectListItem_emptyTasksMainConstraintLayout)
                                    .visibility = View.VISIBLE

                                itemView.findViewById<Button>(R.id.fragmentProjectListItem_goToChecklistButton)
                                    .setOnClickListener {
                                        listener.onGoToChecklistButtonClicked(projectSummary)
                                    }

                                itemView.findViewById<TextView>(R.id.fragmentProjectListItem_emptyTasksTextView)
                                    .setTypeface(UiCommon.getTypefaceMedium(itemView.context))
                            }
                        }
                    }

                    else -> {

                        // Modes other than PROJECTS_CURRENT show only the more menu, which reports
                        // the summary through onMoreButtonClicked.
                        itemView.findViewById<LinearLayout>(R.id.fragmentProjectItem_moreMenuLinearLayout)
                            .visibility = View.VISIBLE

                        itemView.findViewById<LinearLayout>(R.id.fragmentProjectItem_moreMenuLinearLayout)
                            .setOnClickListener {
                                listener.onMoreButtonClicked(projectSummary)
                            }
                    }
                }

                // Built from the name, the start-date text, the progress text set above, the due
                // status and the due date. The !! on project cannot throw here, because the
                // earlier !! would already have thrown.
                itemView.findViewById<LinearLayout>(R.id.fragmentProjectItem_mainLinearLayout).contentDescription =
                    "Project " + projectSummary.project?.getProjectName() + ", " + getStartedDate(projectSummary.project!!.getDateCreated()) + ',' +
                            itemView.findViewById<TextView>(R.id.fragmentProjectItem_progressPercentageTextView).text +
                            "d from the project now, " + getDueDateStatus(
                        numberOfDays
                    ) + " on " +
                            BlCommon.convertDate(projectSummary.project!!.getProjectDueDate(), DATE_STARTED_FORMAT)
                Unit
            } catch (e: Exception) {
                Log.d(TAG, "Exception Occurred. Message: ${e.message}")
            }
        }

        /**
         * Returns every optional panel and its listeners to the hidden, inert state. bind calls it
         * before the mandatory views and again before the mode branch, so a recycled row never
         * shows a panel or fires a listener left over from another item.
         */
        private fun hideOptionalViews() {
            itemView.findViewById<LinearLayout>(R.id.fragmentProjectItem_moreMenuLinearLayout)
                .visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.fragmentProjectItem_moreMenuLinearLayout)
                .setOnClickListener(null)

            itemView.findViewById<LinearLayout>(R.id.fragmentProjectListItem_upcomingTasksMainLinearLayout)
                .visibility = View.GONE

            itemView.findViewById<ConstraintLayout>(R.id.fragmentProjectListItem_tasksCompletedMainConstraintLayout)
                .visibility = View.GONE

            itemView.findViewById<ConstraintLayout>(R.id.fragmentProjectListItem_emptyTasksMainConstraintLayout)
                .visibility = View.GONE

            itemView.findViewById<Button>(R.id.fragmentProjectListItem_goToChecklistButton)
                .setOnClickListener(null)
        }

        /**
         * Collects incomplete items across all categories. Dated items come first, ordered by due
         * date and then by lower-cased title; undated items follow, ordered by title with case
         * kept. For example, A due later, B undated and C due sooner give C, A, B. A null or empty
         * checklist yields an empty list.
         */
        private fun getMostRecentCategoryItems(checklist: List<PWChecklistCategory>?): List<PWChecklistCategoryItem> {

            val dueDateTasks = ArrayList<PWChecklistCategoryItem>()
            val noDueDateTasks = ArrayList<PWChecklistCategoryItem>()
            val sortedTasks = ArrayList<PWChecklistCategoryItem>()

            // Grab all incomplete tasks and put them in their respective arrays
            if (!checklist.isNullOrEmpty()) {
                checklist.forEach { category ->
                    if (!category.categoryItems.isNullOrEmpty()) {
                        category.categoryItems!!.forEach { item ->
                            if (item.itemIsComplete == false) {
                                // Items with a due date go to one list and the rest to the other,
                                // so the two groups can be sorted by different keys.
                                if (item.itemDueDate == null) {
                                    noDueDateTasks.add(item)
                                } else {
                                    dueDateTasks.add(item)
                                }
                            }
                        }
                    }
                }

                // Sort each array and add tasks with due date first
                val dueDateTasksSorted = dueDateTasks.sortedWith(nullsLast(compareBy<PWChecklistCategoryItem> { it.getItemDueDate("yyyy-MM-dd") }).thenBy { it?.itemTitle?.toLowerCase() })
                // Dated tasks are added before undated ones, so the two task rows bind shows
                // favour tasks that have a due date.
                sortedTasks.addAll(dueDateTasksSorted)
                sortedTasks.addAll(noDueDateTasks.sortedWith(compareBy { it.itemTitle }))
            }
            return sortedTasks
        }


        /**
         * Fills the start-date string resource with the creation date in MM/dd/yy form.
         */
        private fun getStartedDate(projectCreatedDate: Date): String {
            return String.format(
                context.getString(R.string.fragmentProjectListItem_startDate_text),
                BlCommon.convertDate(projectCreatedDate, DATE_STARTED_FORMAT).toString()
            )
        }

        /**
         * Delegates to BlCommon with the holder's context; the result appears only in the content
         * description.
         */
        private fun getDueDateStatus(numberOfDays: Long): String {
            return BlCommon.getDueDateStatus(numberOfDays, context)
        }


        /**
         * The colour comes from BlCommon using the clamped day count, and the weight comes from
         * the range checks below. For example, 2 days gives bold, 10 gives medium, 30 reaches the
         * else branch and gives medium, and -3 becomes 15 and gives medium.
         */
        private fun setDueDateColor(numberOfDays: Long, dueMonthTextView: TextView?, dueDayTextView: TextView?) {

            // Negative day counts are treated as 15 days
            val days: Long = when (numberOfDays) {
                in (0..Long.MAX_VALUE) -> numberOfDays
                else -> 15
            }

            // All three typefaces are fetched up front so every branch below just assigns one.
            val typefaceNormal = UiCommon.getTypefaceNormal(context)
            val typefaceBold = UiCommon.getTypefaceBold(context)
            val typefaceMedium = UiCommon.getTypefaceMedium(context)

            //Defaulting typeface to normal
            dueMonthTextView?.typeface = typefaceNormal
            dueDayTextView?.typeface = typefaceNormal

            //Setting project due day and month color
            dueMonthTextView?.setTextColor(BlCommon.getDueDateColor(days, context))
            dueDayTextView?.setTextColor(BlCommon.getDueDateColor(days, context))

            // Both views always receive the same colour and weight, so the month and day read as
            // one date.
            when (days.toInt()) {

                //Setting typeface to bold
                in 0..3 -> {
                    dueMonthTextView?.typeface = typefaceBold
                    dueDayTextView?.typeface = typefaceBold
                }

                //Setting typeface to medium
                in 4..14 -> {
                    dueMonthTextView?.typeface = typefaceMedium
                    dueDayTextView?.typeface = typefaceMedium
                }

                //Setting typeface to normal
                in 0..14 -> {
                    dueMonthTextView?.typeface = typefaceNormal
                    dueDayTextView?.typeface = typefaceNormal
                }

                //Otherwise setting typeface to medium
                else -> {
                    dueMonthTextView?.typeface = typefaceMedium
                    dueDayTextView?.typeface = typefaceMedium
                }
            }
        }

    }

    /**
     * Implemented by the host. Because it extends the item layout's listener, the same object also
     * serves the task rows that bind adds.
     */
    interface AdapterProjectListener :
        CustomChecklistCategoryItemLayout.CustomChecklistCategoryItemLayoutListener {
        fun onItemClicked(projectSummary: PWProjectSummary)
        fun onGoToChecklistButtonClicked(projectSummary: PWProjectSummary)
        fun onMoreButtonClicked(projectSummary: PWProjectSummary)
    }

}
