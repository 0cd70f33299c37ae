/*
 * Tests WGAssembler and BlCommonGuide directly on objects parsed from JSON with Gson. It uses a
 * plain Application instead of the app's own, so none of the app's start-up runs. WGAssembler
 * turns server responses into course, filter-section and quiz lists. BlCommonGuide decides which
 * assets a filter keeps and which URL an asset opens.
 */
package com.melvivik.writer.base.guide

import android.app.Application
import com.google.gson.Gson
import com.melvivik.writer.base.model.guide.WGAsset.FilterItem
import com.melvivik.writer.base.model.guide.WGCourse
import com.melvivik.writer.base.model.guide.WGQuiz
import com.melvivik.writer.base.util.bl.BlCommonGuide
import com.melvivik.writer.base.util.bl.WGAssembler
import com.melvivik.writer.lib.wg.model.PWAsset
import com.melvivik.writer.lib.wg.model.PWCoursesResponse
import com.melvivik.writer.lib.wg.model.PWSubLesson
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The writing guide's rules: WGAssembler's lists and BlCommonGuide's filters and URL choice. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GuideRulesTest {

    private fun asset(json: String) = Gson().fromJson(json, PWAsset::class.java)

    @Test
    fun coursesGetTheirLessonsAndBookmarksLast() {
        // Two courses: Writing, with Planning (one sub-lesson) and Drafting (none), and Research,
        // with no lessons.
        val response = Gson().fromJson("""{"courses":[{"name":"Writing","lessons":[{"name":"Planning",
            "subLessons":[{"name":"Outlining"}]},{"name":"Drafting"}]},{"name":"Research"}]}""", PWCoursesResponse::class.java)
        val courses = WGAssembler.getExpandableCourses(response)

        // A Bookmarks entry is appended after the server's courses.
        assertEquals(listOf("Writing", "Research", "Bookmarks"), courses.map { it.title })
        assertEquals(listOf("Planning" to 1, "Drafting" to 0), courses[0].items.map { it.lesson.name to it.subLessons.size })
        assertEquals(0, courses[1].itemCount)
        assertEquals(WGCourse.ITEM_TYPE_BOOKMARK, courses.last().itemType)
        // A null response yields an empty list, not the Bookmarks entry alone.
        assertEquals(emptyList<WGCourse>(), WGAssembler.getExpandableCourses(null))
    }

    @Test
    fun filterSectionsHoldTopicsWhenThereAreAnyAndTypesLast() {
        // Topic items come from the sub-lesson names; the six content types follow in a fixed
        // order.
        val withTopics = WGAssembler.getFilterSections(WGAssembler.generateFilterItems(arrayListOf(PWSubLesson().apply { name = "Outlining" })))
        assertEquals(listOf(listOf("Outlining"), listOf("Audio", "Core Concept", "Video", "Example", "Text", "Quiz")),
            withTopics.map { section -> section.items.map { it.itemTitle } })
        assertEquals("Type", withTopics.last().title)

        // With no sub-lessons the topic section is left out rather than shown empty.
        val typesOnly = WGAssembler.getFilterSections(WGAssembler.generateFilterItems(null))
        assertEquals(listOf("Type"), typesOnly.map { it.title })
    }

    @Test
    fun quizQuestionsKeepTheirOrderAndStartIdle() {
        val quiz = asset("""{"quiz":[{"questionNumber":2},{"questionNumber":1}]}""").quiz
        val questions = WGAssembler.generateQuestions(quiz)
        // Questions keep the order of the input, 2 before 1, rather than being sorted by number.
        assertEquals(listOf(2, 1), questions.map { it.question.questionNumber })
        assertTrue(questions.all { it.questionStatus == WGQuiz.QuestionStatus.QUESTION_STATUS_IDLE && it.selectedAnswerNumber == -1 })
        assertTrue(WGAssembler.generateQuestions(null).isEmpty())
    }

    @Test
    fun filtersMatchTopicOrTypeAndTheTypeDecidesWhenBoth() {
        val video = asset("""{"contentType":"Video","subLesson":"Outlining"}""")
        val items = arrayListOf(FilterItem("Outlining", 911, true), FilterItem("Quiz", 912))
        // Only the Outlining topic is ticked at first, so a topic is selected and no type is.
        assertTrue(BlCommonGuide.isFilterTopicSelected(items))
        assertFalse(BlCommonGuide.isFilterTypeSelected(items))
        // With flags (true, false) the video's sub-lesson Outlining matches a ticked topic, so it
        // is kept.
        assertTrue(BlCommonGuide.isAssetFiltered(video, true, false, items))

        items[1].isItemSelected = true
        // Once Quiz, a type, is ticked, flags (true, true) drop the video: the topic still
        // matches, but the type is checked and Video is not ticked.
        assertFalse(BlCommonGuide.isAssetFiltered(video, true, true, items))
        items[1].itemTitle = "Video"
        // Renaming that type item to Video makes the type match; with both flags false, the same
        // items keep nothing.
        assertTrue(BlCommonGuide.isAssetFiltered(video, false, true, items))
        assertFalse(BlCommonGuide.isAssetFiltered(video, false, false, items))
    }

    @Test
    fun assetUrlIsTheMobileOneOnlyWhenValid() {
        // A well-formed mobile URL wins; a malformed or blank one falls back to the desktop URL.
        assertEquals("http://h/m", BlCommonGuide.getAssetUrl(asset("""{"mobileUrl":"http://h/m","desktopUrl":"http://h/d"}""")))
        assertEquals("http://h/d", BlCommonGuide.getAssetUrl(asset("""{"mobileUrl":"not a url","desktopUrl":"http://h/d"}""")))
        assertEquals("http://h/d", BlCommonGuide.getAssetUrl(asset("""{"mobileUrl":" ","desktopUrl":"http://h/d"}""")))
    }
}
