/*
 * Shows a two-level expandable list in which each group is a WGCourse and each child is one of
 * that course's WGLesson items. The adapter builds one holder type per level and hands each holder
 * the single listener given at construction. Group rows show the course title, an icon picked by
 * that title, and a spoken description whose wording follows expand and collapse. A tap on a group
 * reports either the bookmark entry, when itemType is 112, or the course. A tap on a lesson row
 * reports the course title, the lesson name and its sub-lessons.
 */
package com.melvivik.writer.base.adapter.wg

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.libs.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.libs.expandablerecyclerview.models.ExpandableGroup
import com.libs.expandablerecyclerview.viewholders.ChildViewHolder
import com.libs.expandablerecyclerview.viewholders.GroupViewHolder
import com.melvivik.writer.base.R
import com.melvivik.writer.base.model.guide.WGCourse
import com.melvivik.writer.base.model.guide.WGLesson
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.lib.wg.model.PWSubLesson

/**
 * Adapter to display course / lessons list
 */
class AdapterCourses(guideCourses: List<WGCourse>,private var listener: GuideCourseAdaptorListener) :  ExpandableRecyclerViewAdapter<AdapterCourses.CourseItemViewHolder,AdapterCourses.LessonItemViewHolder>(guideCourses) {

    companion object {
        /**
         * Log tag used by the group holder's expand and collapse messages.
         */
        val TAG = AdapterCourses::class.java.simpleName
    }

    /**
     * Gets every tap from both row types, so the host screen decides what a course, lesson or
     * bookmark selection opens.
     */
    interface GuideCourseAdaptorListener
    {
        fun onLessonSelected(courseName:String,lessonName:String,subLessons: List<PWSubLesson>)
        fun onCourseSelected(courseName:String)
        fun onBookmarkSelected()
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): CourseItemViewHolder {
        return CourseItemViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.fragment_guide_course_item, parent,false),listener)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): LessonItemViewHolder {
        return LessonItemViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.fragment_guide_lesson_item, parent,false),listener)
    }

    override fun onBindChildViewHolder(holder: LessonItemViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?, childIndex: Int) {
        // Every group must be a WGCourse, or this cast throws; childIndex is the lesson's position
        // inside course.items.
        val course = group as WGCourse
        val lesson = course.items[childIndex]

        // The course title is passed along so the lesson row can report which course it belongs
        // to.
        holder?.bind(course.title,lesson)
    }

    override fun onBindGroupViewHolder(holder: CourseItemViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?) {
        holder?.bind(group)
    }


    class CourseItemViewHolder(itemView: View,private var listener: GuideCourseAdaptorListener) : GroupViewHolder(itemView) {

        /**
         * Set only in bind, so bind must run before expand or collapse; otherwise the string
         * lookups below get no context.
         */
        private var mContext : Context? = null

        fun bind(course: ExpandableGroup<*>?) {
            mContext = itemView.context
            itemView.findViewById<TextView>(R.id.fragmentGuide_courseName_textView).text = course?.title
            itemView.findViewById<TextView>(R.id.fragmentGuide_courseName_textView).typeface = UiCommon.getTypefaceMedium(itemView.context)

            val imageViewIcon = itemView.findViewById<ImageView>(R.id.fragmentGuide_courseItemIcon_imageView)

            setIcon(imageViewIcon, course?.title)

            itemView.setOnClickListener {
                // Passes the click to GroupViewHolder first, so the group still toggles open or
                // shut before the listener is told.
                super.onClick(it)

                // Groups that are not a WGCourse still toggle but notify no one.
                if (course is WGCourse) {
                    // 112 is the bookmark item type
                    if (course.itemType == 112)
                        listener.onBookmarkSelected()
                    else
                        listener.onCourseSelected(course.title)
                }

            }


            // A fresh bind starts with the expanded wording; the expand and collapse overrides
            // change it later.
            updateContentDescription(true)

            //TO disable long press on list item
            itemView.setOnLongClickListener { false }
        }

        override fun expand() {
            Log.d(TAG, "Group Expanding")
            updateContentDescription(true)
        }

        override fun collapse() {
            Log.d(TAG, "Group Collapsing")
            updateContentDescription(false)
        }

        private fun updateContentDescription(isExpanded: Boolean) {

            // The bookmark row is found by its shown title, not by itemType, and keeps one fixed
            // description in both states.
            val isBookmark = itemView.findViewById<TextView>(R.id.fragmentGuide_courseName_textView).text.equals("Bookmarks")

            if (isBookmark) {
                itemView.contentDescription = mContext?.getString(R.string.fragmentGuide_contentDescriptionBookmarks)
                return
            }

            // The wording names the action the next tap will take, so an expanded group gets the
            // "to collapse" text with the course title filled into the format string.
            if (isExpanded) {
                itemView.contentDescription = String.format(mContext?.getString(R.string.fragmentGuide_contentDescriptionCourseToCollapse)!!,
                        (itemView.findViewById<View>(R.id.fragmentGuide_courseName_textView) as TextView).text)

            } else {
                itemView.contentDescription = String.format(mContext?.getString(R.string.fragmentGuide_contentDescriptionCourseToExpand)!!,
                        itemView.findViewById<TextView>(R.id.fragmentGuide_courseName_textView).text)
            }
        }

        private fun setIcon(imageViewIcon:ImageView, courseName:String?) {

            // Titles must match exactly, case included; any other title, or null, falls back to
            // the disciplines icon.
            when (courseName) {
                "Writing" -> { imageViewIcon.setImageResource(R.drawable.ic_wg_writing)   }
                "Research" -> { imageViewIcon.setImageResource(R.drawable.ic_wg_research) }
                "Bookmarks" -> { imageViewIcon.setImageResource(R.drawable.ic_wg_bookmark) }
                "Disciplines" -> { imageViewIcon.setImageResource(R.drawable.ic_wg_disciplines) }
                "Grammar" -> { imageViewIcon.setImageResource(R.drawable.ic_wg_grammer) }
                else -> { imageViewIcon.setImageResource(R.drawable.ic_wg_disciplines) }
            }
        }
    }

    class LessonItemViewHolder(itemView: View,private var listener: GuideCourseAdaptorListener) : ChildViewHolder(itemView) {

        fun bind(courseName:String,lesson:WGLesson) {

            itemView.findViewById<TextView>(R.id.fragmentGuide_lessonName_textView).text = lesson.lesson.name
            // The spoken label is the lessons format string with the lesson name filled in.
            itemView.findViewById<TextView>(R.id.fragmentGuide_lessonName_textView).contentDescription = String.format(itemView.context?.getString(R.string.fragmentGuide_contentDescriptionLessons)!!, lesson.lesson.name)

            // A null lesson name is reported as an empty string so the listener always gets a
            // non-null name.
            itemView.setOnClickListener { listener.onLessonSelected(courseName,lesson.lesson.name ?: "",lesson.subLessons) }

            //TO disable long press on list item
            itemView.setOnLongClickListener { false }
        }

    }
}
