/*
 * Shows a dialog listing project types, each paired with a display name from a string array
 * resource, with a visible icon on the currently selected type; tapping a row reports its name and
 * type to the listener and closes the dialog. Callers go through the companion's show, which puts
 * the preselected type in a companion field that onViewCreated reads when building the adapter.
 * dismiss clears that field. The name and type pairs are built on first use and cached in the
 * companion, so getProjectTypeName returns the same names the dialog shows.
 */
package com.melvivik.writer.base.view.dialog.project

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.melvivik.writer.base.R
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.lib.projects.model.project.PWProjectType

class DialogSelectProjectType: DialogSelectMenuItem() {

    // Lifecycle Methods: --------------------------------------------------------------------------

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val title = getString(R.string.dialogSelectProjectType_titleText)
        setTitle(title)

        val contentDescriptionForBackButton = getString(R.string.dialogSelectProjectType_contentDescriptionBackButton)
        setContentDescriptionForBackButton(contentDescriptionForBackButton)

        // Set up RecyclerView
        val selectedProjectType = selectedProjectType

        // The list is cached after its first build, so later dialogs reuse the names resolved from
        // the resources of whichever context was passed first.
        val projectTypeList = getProjectTypeList(activity!!)
        val projectTypeListAdapter = AdapterCitationStyleList(selectedProjectType , projectTypeList) { projectType ->

            Log.d(TAG, "Selected Project Type Name: ${projectType.projectTypeName}, Type: ${projectType.projectType}")

            // If no listener was set, the selection goes unreported but the dialog still closes.
            mListener?.onProjectTypeSelected(projectType.projectTypeName, projectType.projectType)
            // The overridden dismiss clears the same field again, so this line is redundant but
            // harmless.
            DialogSelectProjectType.selectedProjectType = null
            dismiss()

        }

        // If the base class has no RecyclerView, no adapter is attached and no rows appear.
        mRecyclerView?.adapter = projectTypeListAdapter

    }

    override fun onResume() {
        super.onResume()

        // Log user analytics
        EventLogger.getInstance(context!!).pushScreenViewEvent(activity!!, TAG, "Projects: Citation Style")

    }

    /**
     * Resets the shared selection so it does not carry into a later dialog.
     */
    override fun dismiss() {
        selectedProjectType = null
        super.dismiss()
    }

    // Nested Classes: -----------------------------------------------------------------------------

    private data class ProjectType(val projectTypeName: String, val projectType: PWProjectType)

    /**
     * The selection is fixed when the adapter is built and is never updated, because a tap closes
     * the dialog rather than moving the icon.
     */
    private class AdapterCitationStyleList(
            private var selectedProjectType: PWProjectType?,
            private var citationStyleList: List<ProjectType>,
            private val listener: (ProjectType) -> Unit):

            RecyclerView.Adapter<AdapterCitationStyleList.CitationStyleListHolder>() {

        override fun onBindViewHolder(holder: CitationStyleListHolder, position: Int) {

            holder.bind(selectedProjectType, citationStyleList[position], listener)

        }

        override fun getItemCount(): Int {
            return citationStyleList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CitationStyleListHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.dialog_select_menu_recycler_view_item, parent, false)

            return CitationStyleListHolder(view)
        }

        class CitationStyleListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bind(selectedProjectType: PWProjectType?, projectType: ProjectType, listener: (ProjectType) -> Unit) {

                itemView.findViewById<TextView>(R.id.dialogSelectMenuItem_textView).text = projectType.projectTypeName

                // Enum comparison: with a null selection no row shows the icon. The else branch is
                // needed because recycled holders keep the visibility from their previous row.
                // INVISIBLE keeps the icon's space, so the text lines up the same on every row.
                if (selectedProjectType == projectType.projectType) {
                    itemView.findViewById<ImageView>(R.id.dialogSelectMenuItem_imageView).visibility = View.VISIBLE
                }
                else {
                    itemView.findViewById<ImageView>(R.id.dialogSelectMenuItem_imageView).visibility = View.INVISIBLE
                }

                // The listener is set again on every bind, so a recycled holder reports the item
                // it now shows, not an earlier one.
                itemView.setOnClickListener { listener(projectType) }

            }

        }

    }

    // Static Members: ----------------------------------------------------------------------------

    companion object {

        private val TAG = DialogSelectProjectType::class.java.simpleName

        fun show(supportFragmentManager: FragmentManager,
                 listener: DialogSelectMenuItemListener,
                 selectedProjectType: PWProjectType? = null) {

            // The selection is held in the companion, not in fragment arguments, and onViewCreated
            // of the new instance reads it back.
            this.selectedProjectType = selectedProjectType

            DialogSelectProjectType()
                    .apply {
                        setDialogSelectCitationStyleListener(listener)
                        show(supportFragmentManager, TAG)
                    }

        }

        private var projectTypeList: List<ProjectType>? = null
        private var selectedProjectType: PWProjectType? = null

        /**
         * Builds the list on the first call and returns the cached copy after that.
         */
        private fun getProjectTypeList(context: Context): List<ProjectType> {

            if (projectTypeList == null) {
                projectTypeList = generateProjectTypeList(context)
            }

            return projectTypeList!!

        }

        /**
         * Linear search. It returns an empty string when the type has no entry in the list.
         */
        fun getProjectTypeName(context: Context, projectType: PWProjectType) : String {

            for (item in getProjectTypeList(context)) {

                if (item.projectType == projectType) {
                    return item.projectTypeName
                }

            }

            return ""

        }

        /**
         * Pairs names and types by index, so the order of the string array must match the order of
         * projectTypes.
         */
        private fun generateProjectTypeList(context: Context): List<ProjectType> {

            val list = mutableListOf<ProjectType>()

            val projectTypeNames = context.resources.getStringArray(R.array.array_projectTypes)

            val projectTypes = arrayOf(
                    PWProjectType.RESEARCH,
                    PWProjectType.PERSONAL_NARRATIVE,
                    PWProjectType.PERSUASIVE,
                    PWProjectType.COMPARISON_AND_CONTRAST,
                    PWProjectType.DESCRIPTIVE,
                    PWProjectType.PROCESS,
                    PWProjectType.BLOG_POST,
                    PWProjectType.CREATIVE,
                    PWProjectType.EMAIL,
                    PWProjectType.PROFESSIONAL,
                    PWProjectType.TECHNICAL
            )

            // The loop is bounded by the names array. If that array has more than 11 entries,
            // projectTypes[i] throws. If it has fewer, the trailing types are left out. For
            // example, names[0] pairs with RESEARCH.
            for (i in projectTypeNames.indices) {

                val projectTypeName = projectTypeNames[i]
                val projectType = projectTypes[i]

                val item = ProjectType(projectTypeName, projectType)

                list.add(item)

            }

            return list

        }

    }

}
