/*
 * Checks the writers guide service: courses with their lessons and assets, fetching one asset by
 * id, adding, listing and removing a bookmark, and asset search followed by suggestions. The
 * search test depends on the order of its own steps. The suggestions are expected to list, in
 * their history, the query searched just before.
 */
package com.melvivik.writer.lib.wg

import com.melvivik.writer.lib.SdkTest
import com.melvivik.writer.lib.wg.model.*
import com.melvivik.writer.lib.wg.net.PWWritersGuideService
import com.melvivik.writer.lib.wg.tool.callback.*
import org.junit.Assert.*
import org.junit.Test

class WritersGuideServiceTest : SdkTest() {

    /**
     * Taken on first use within each test instance, as the string form of the profile's smsUserId.
     */
    private val userId by lazy { profile().smsUserId.toString() }

    @Test
    fun coursesLessonAssetsAndAssetById() {
        val course = (ok<PWRequestCoursesCallback> { PWWritersGuideService.requestCourses(it) } as PWCoursesResponse).courses!!.first()
        val lesson = course.lessons!!.first()
        val assets = (ok<PWRequestAssetsCallback> { PWWritersGuideService.requestAssets(course.name!!, lesson.name!!, userId, it) }
                as PWGuideBaseResponse).assets!!
        // The lesson's count is expected to match the number of assets returned for it.
        assertEquals(lesson.count, assets.size)
        // Every question of the first quiz asset must have exactly one correct answer.
        assertTrue(assets.first { it.contentType == PWContentType.QUIZ }.quiz!!.all { quiz -> quiz.answers!!.count { it.correct } == 1 })

        val concept = assets.first { it.contentType == PWContentType.CORE_CONCEPT }
        val byId = ok<PWRequestAssetByIdCallback> { PWWritersGuideService.requestAssetById(concept.id.toString(), userId, it) } as PWAsset
        assertEquals(concept.title, byId.title)
        // A core concept fetched by id carries nested assets of its own.
        assertTrue(byId.isCoreConcept && byId.assets!!.isNotEmpty())
    }

    @Test
    fun bookmarkIsAddedOnceListedAndRemoved() {
        val request = PWBookmarkRequest("105", userId)
        fun bookmarked() = (ok<PWRequestBookmarksCallback> { PWWritersGuideService.requestBookmarks(userId, it) }
                as PWBookmarksResponse).assetsResponse.assets!!.map { it.id }

        ok<PWAddBookmarkCallback> { PWWritersGuideService.addBookmark(request, it) }
        // Adding the same bookmark a second time is refused with 409 and a message, and the asset
        // is still listed only once.
        val repeat = fail<PWAddBookmarkCallback> { PWWritersGuideService.addBookmark(request, it) }
        assertEquals(409, repeat.errorCode)
        assertEquals("Asset already bookmarked", repeat.errorMessage)
        // The request gives the id as the string 105, while the listing returns it as a number.
        assertEquals(listOf(105), bookmarked())

        val removed = ok<PWRemoveBookmarkCallback> { PWWritersGuideService.removeBookmark(request, it) } as PWBookmarkResponse
        assertEquals(PWBookmarkResponse.BOOKMARK_REMOVED_SUCCESSFULLY, removed.status)
        assertEquals(emptyList<Int>(), bookmarked())
    }

    @Test
    fun searchFindsAssetsThenSuggestsThemWithTheSearchHistory() {
        val found = ok<PWSearchAssetsCallback> { PWWritersGuideService.searchAssets("outline", emptyList(), userId, it) } as PWSearchAssetsResponse
        assertTrue(found.assets!!.any { it.title == "Building an Outline" })

        val suggestions = (ok<PWSearchSuggestionsCallback> { PWWritersGuideService.requestSearchSuggestions("outl", "5", it) }
                as PWSearchSuggestionsResponse).searchSuggestions
        assertTrue(suggestions.assets!!.any { it.title == "Building an Outline" })
        // The earlier search for outline is expected in the history returned with suggestions for
        // its prefix.
        assertTrue(suggestions.searchHistory!!.contains("outline"))
    }
}
