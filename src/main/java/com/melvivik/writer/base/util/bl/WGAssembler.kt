/*
 * Turns course, sub-lesson and quiz responses into the list and filter models a guide screen
 * shows. Courses become WGCourse entries, each holding WGLesson entries, with a bookmark
 * pseudo-course added at the end. Filter items come from sub-lesson names plus a fixed set of
 * content types. getFilterSections then groups the items by itemType into sections.
 */
package com.melvivik.writer.base.util.bl

import com.melvivik.writer.base.model.guide.WGAsset
import com.melvivik.writer.base.model.guide.WGCourse
import com.melvivik.writer.base.model.guide.WGLesson
import com.melvivik.writer.base.model.guide.WGQuiz
import com.melvivik.writer.lib.wg.model.PWCourse
import com.melvivik.writer.lib.wg.model.PWCoursesResponse
import com.melvivik.writer.lib.wg.model.PWQuiz
import com.melvivik.writer.lib.wg.model.PWSubLesson

object WGAssembler {


    /**
     * A null response or null course list gives an empty list with no bookmark entry. A non-null
     * but empty course list still gives one entry, the bookmark course.
     */
    fun getExpandableCourses(courseResponse: PWCoursesResponse?): List<WGCourse> {
        val courses = mutableListOf<WGCourse>()

        courseResponse?.courses?.let { pwCourses ->
            pwCourses.forEach { pwCourse ->
                val lessons = mutableListOf<WGLesson>()
                // A null sub-lesson list becomes an empty mutable list, so each WGLesson always
                // gets a list. A course with null lessons gets an empty lesson list.
                pwCourse.lessons?.forEach { pwLesson ->
                    lessons.add(WGLesson(pwLesson, pwLesson.subLessons ?: mutableListOf()))
                }
                courses.add(WGCourse(pwCourse, lessons))
            }

            //Added Bookmarks to courses list
            val bookMarks = PWCourse().apply {
                count = 0
                name = "Bookmarks"
            }
            // The bookmark entry has no lessons and is marked with ITEM_TYPE_BOOKMARK, so it can
            // be told apart from real courses. Its count is set to 0.
            val bookMarkCourse = WGCourse(bookMarks, mutableListOf(), WGCourse.ITEM_TYPE_BOOKMARK)
            courses.add(bookMarkCourse)
        }

        return courses
    }

    fun getFilterSections(filterItems: List<WGAsset.FilterItem>): ArrayList<WGAsset.FilterItemSection> {
        val sections = arrayListOf<WGAsset.FilterItemSection>()

        //Topics
        val topicItems = filterItems.filter { it.itemType == WGAsset.FilterItemSection.FILTER_ITEM_TYPE_TOPIC }
        val topicSection = WGAsset.FilterItemSection(
            filterItems = ArrayList(topicItems)
        )
        // The topic section is left out when its itemCount is not positive, but the type section
        // below is always added, even when empty. The output therefore has one or two sections,
        // with topic first.
        if (topicSection.itemCount > 0) {
            sections.add(topicSection)
        }

        //Type
        val contentTypes = filterItems.filter { it.itemType == WGAsset.FilterItemSection.FILTER_ITEM_TYPE_TYPE }
        sections.add(
            WGAsset.FilterItemSection(
                WGAsset.FilterItemSection.FILTER_ITEM_SECTION_TITLE_TYPE,
                ArrayList(contentTypes),
                WGAsset.FilterItemSection.FILTER_ITEM_TYPE_TYPE
            )
        )

        return sections
    }


    /**
     * Adds one item per sub-lesson, using an empty name when the name is null, then appends the
     * six fixed content-type items. A null list gives only those six.
     */
    fun generateFilterItems(subLessons: ArrayList<PWSubLesson>?): ArrayList<WGAsset.FilterItem> {
        val filters = arrayListOf<WGAsset.FilterItem>()

        subLessons?.forEach { subLesson ->
            val filter = WGAsset.FilterItem(subLesson.name ?: "")
            filters.add(filter)
        }

        filters.addAll(generateFilterItems())

        return filters
    }

    /**
     * Each fixed label is marked FILTER_ITEM_TYPE_TYPE, so getFilterSections puts it in the type
     * section.
     */
    fun generateFilterItems(): ArrayList<WGAsset.FilterItem> {
        val filters = arrayListOf<WGAsset.FilterItem>()

        arrayListOf(
            "Audio",
            "Core Concept",
            "Video",
            "Example",
            "Text",
            "Quiz"
        ).forEach {
            val filter = WGAsset.FilterItem(it, WGAsset.FilterItemSection.FILTER_ITEM_TYPE_TYPE)
            filters.add(filter)
        }

        return filters
    }

    /**
     * Wraps each quiz in a Question in input order; a null list gives an empty list.
     */
    fun generateQuestions(quizItems: List<PWQuiz>?): ArrayList<WGQuiz.Question> {
        val questions = arrayListOf<WGQuiz.Question>()
        quizItems?.forEach {
            questions.add(WGQuiz.Question(it))
        }
        return questions
    }
}
