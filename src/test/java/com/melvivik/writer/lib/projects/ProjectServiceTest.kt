/*
 * Covers the project service against the test server. It tests a project's lifecycle, checklist
 * items and category names, and the user email. It also sends a bibliography summary through a
 * Parcel, checks errors posted on the event bus when no callback is given, and checks how each
 * response callback treats a successful reply with no body. Most tests read state back through
 * projects() and checklist(), which ask the server afresh each time. Assertions therefore see what
 * the server stored, not the objects the test changed.
 */
package com.melvivik.writer.lib.projects

import android.os.Parcel
import com.melvivik.writer.lib.SdkTest
import com.melvivik.writer.lib.StandIn
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.projects.model.bibliography.PWBibliographySummary
import com.melvivik.writer.lib.projects.model.bibliography.PWPercentDatabase
import com.melvivik.writer.lib.projects.model.bibliography.PWSourceDiversity
import com.melvivik.writer.lib.projects.model.checklist.*
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.projects.model.project.PWProjectStatus
import com.melvivik.writer.lib.projects.model.project.response.PWProjectResponse
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.melvivik.writer.lib.projects.tool.callback.checklist.*
import com.melvivik.writer.lib.projects.tool.callback.notes.NoteBookCallbacks
import com.melvivik.writer.lib.projects.tool.callback.notes.NoteCallbacks
import com.melvivik.writer.lib.projects.tool.callback.notes.PWAddNoteCallback
import com.melvivik.writer.lib.projects.tool.callback.notes.PWRequestNotebookCallback
import com.melvivik.writer.lib.projects.tool.callback.project.*
import com.squareup.otto.Subscribe
import okhttp3.ResponseBody
import org.junit.Assert.*
import org.junit.Test
import retrofit2.Call
import retrofit2.Response
import java.lang.reflect.Proxy

class ProjectServiceTest : SdkTest() {

    private fun projects() = (ok<PWProjectsCallback> { PWProjectService.requestProjects(it) }
            as PWProjectResponse.ProjectsResponse).projects

    /**
     * Null when no listed project has the id, which is how deletion is checked; more than one
     * match also gives null.
     */
    private fun project(id: String) = projects().singleOrNull { it.getProjectId() == id }

    @Suppress("UNCHECKED_CAST")
    private fun checklist(projectId: String) =
        ok<PWRequestChecklistCallback> { PWProjectService.requestChecklist(projectId, it) } as List<PWChecklistCategory>

    @Test
    fun projectIsCreatedListedUpdatedArchivedUnarchivedAndDeleted() {
        val id = newProject("Essay").getProjectId()
        val listed = project(id)!!
        assertEquals("Essay", listed.getProjectName())

        listed.setProjectName("Essay on rivers")
        // The project returned by the update is kept for its revisionId, which is compared after
        // unarchiving.
        val updated = ok<PWUpdateProjectCallback> { PWProjectService.updateProject(listed, it) } as PWProject
        assertEquals("Essay on rivers", project(id)!!.getProjectName())

        ok<PWArchiveProjectCallback> { PWProjectService.archiveProject(id, it) }
        // Archiving turns the status to INACTIVE, and unarchiving turns it back to ACTIVE.
        assertEquals(PWProjectStatus.INACTIVE, project(id)!!.getProjectStatus())
        ok<PWUnarchiveProjectCallback> { PWProjectService.unarchiveProject(id, it) }
        val unarchived = project(id)!!
        assertEquals(PWProjectStatus.ACTIVE, unarchived.getProjectStatus())
        // The revision is expected to move on through the archive round trip, so the delete below
        // passes the latest revisionId rather than the one from the update.
        assertTrue(unarchived.revisionId != updated.revisionId)

        ok<PWDeleteProjectCallback> { PWProjectService.deleteProject(id, unarchived.revisionId!!, it) }
        assertEquals(null, project(id))
        // A second delete of the same id is expected to fail with 404.
        val again = fail<PWDeleteProjectCallback> { PWProjectService.deleteProject(id, unarchived.revisionId!!, it) }
        assertEquals(404, again.errorCode)
    }

    @Test
    fun checklistItemIsAddedCompletedReorderedDeletedAndCategoryRenamed() {
        val projectId = newProject("Lab report").getProjectId()
        // The new item's request needs the user's moduleId plus the ids of the project's first
        // checklist category.
        val moduleId = profile().moduleId!!
        val category = checklist(projectId)[0]
        val userId = category.userId!!
        val request = PWAddChecklistCategoryItemRequest.Builder(moduleId, userId, category.categoryId!!, projectId, category.checklistId!!)
            .addChecklistCategoryItem(4000, "Find three sources").build()
        val item = (ok<PWAddChecklistCategoryItemCallback> { PWProjectService.addChecklistCategoryItem(request, it) }
                as PWChecklistResponse.AddChecklistCategoryItemResponse).checklistCategoryItem
        assertEquals("Find three sources", item.itemTitle)

        ok<PWUpdateChecklistCategoryItemCompleteCallback> {
            PWProjectService.updateChecklistCategoryItemComplete(PWUpdateChecklistCategoryItemCompleteRequest(userId, item.itemUid!!), it)
        }
        val stored = checklist(projectId)[0]
        // Rotates the items so the last one comes first. The checks below expect that last item to
        // be the one just added, so after ordering it holds the lowest itemOrder.
        stored.categoryItems = listOf(stored.categoryItems!!.last()) + stored.categoryItems!!.dropLast(1)
        ok<PWOrderChecklistCategoryItemsCallback> { PWProjectService.orderChecklistCategoryItems(stored, it) }
        // The rename is keyed by the category's categoryUid, not its categoryId.
        ok<PWUpdateChecklistCategoryNameCallback> {
            PWProjectService.updateChecklistCategoryName(PWUpdateChecklistCategoryName("Sources", category.categoryUid!!), it)
        }
        val changed = checklist(projectId)[0]
        assertEquals("Sources", changed.categoryName)
        // Orders are compared as integers. The item found first must also still be marked complete
        // from the earlier update.
        val first = changed.categoryItems!!.minByOrNull { it.itemOrder!!.toInt() }!!
        assertEquals(item.itemUid, first.itemUid)
        assertTrue(first.itemIsComplete)

        // build returns a list of requests; only the first is sent, and the same request is reused
        // for the second delete, which fails.
        val delete = PWDeleteChecklistCategoryItemRequest.Builder(item.itemUid!!, userId).build()[0]
        ok<PWDeleteChecklistCategoryItemCallback> { PWProjectService.deleteChecklistCategoryItem(delete, it) }
        assertTrue(checklist(projectId)[0].categoryItems!!.none { it.itemUid == item.itemUid })
        assertEquals(404, fail<PWDeleteChecklistCategoryItemCallback> { PWProjectService.deleteChecklistCategoryItem(delete, it) }.errorCode)
    }

    @Test
    fun userEmailIsAddedOnceThenUpdated() {
        // Before any email exists the request fails with -984. The first add succeeds and a second
        // add fails with -983, so a changed email goes through updateUserEmail.
        assertEquals(-984, fail<PWUserEmailRequestCallback> { PWProjectService.requestUserEmail(it) }.errorCode)
        assertEquals(true, ok<PWUserEmailAddCallback> { PWProjectService.addUserEmail("sam@school.example", it) })
        assertEquals(true, ok<PWUserEmailRequestCallback> { PWProjectService.requestUserEmail(it) })
        assertEquals(-983, fail<PWUserEmailAddCallback> { PWProjectService.addUserEmail("sam@home.example", it) }.errorCode)
        assertEquals(true, ok<PWUserEmailUpdateCallback> { PWProjectService.updateUserEmail("sam@home.example", it) })
    }

    @Test
    fun bibliographyScoresLeftOutStayOutThroughAParcel() {
        val summary = PWBibliographySummary().apply { percentDatabase = PWPercentDatabase(); sourceDiversity = PWSourceDiversity() }
        // setDataPosition(0) rewinds the parcel, so the read starts at the summary just written.
        val parcel = Parcel.obtain().apply { writeParcelable(summary, 0); setDataPosition(0) }
        val copy = parcel.readParcelable<PWBibliographySummary>(PWBibliographySummary::class.java.classLoader)!!
        // Scores that were never set come back null after the round trip, not zero.
        assertEquals(listOf(null, null, null, null, null), copy.run { listOf(overallBibliographyScore, percentDatabase!!.percent, percentDatabase!!.score, sourceDiversity!!.distinctSources, sourceDiversity!!.score) })
    }

    @Test
    fun unauthorizedCallWithoutCallbackPostsErrorEventOnTheBus() {
        // Otto finds the handler through its @Subscribe annotation on this anonymous object, and
        // the handler keeps the last PWErrorEvent it receives.
        val events = object {
            var error: PWErrorEvent? = null
            @Subscribe fun on(event: PWErrorEvent) { error = event }
        }
        BusManager.register(events)
        // An expired token makes the request fail with 401.
        StandIn.token = "expired"
        try {
            // Called without a callback, so the error is expected to arrive on the bus.
            PWProjectService.requestProjects()
            assertEquals(401, await { events.error }.errorCode)
        } finally {
            // Unregistered in finally, so the handler does not pick up events from later tests.
            BusManager.unregister(events)
        }
    }

    @Test
    fun aSuccessfulReplyWithoutABodyReachesTheErrorCallback() {
        @Suppress("UNCHECKED_CAST")
        val call = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Call::class.java)) { _, _, _ -> null } as Call<ResponseBody>
        // A successful 204 reply whose body is null.
        val empty = Response.success<ResponseBody>(204, null)
        val errors = listOf(
            fail<PWCreateProjectCallback> { ProjectCallbacks.CreateCallback(it).onResponse(call, empty) },
            fail<PWUpdateProjectCallback> { ProjectCallbacks.UpdateCallback(it).onResponse(call, empty) },
            fail<PWProjectsCallback> { ProjectCallbacks.ProjectsCallback(it).onResponse(call, empty) },
            fail<PWProjectsSummaryCallback> { ProjectCallbacks.ProjectsSummaryCallback(it).onResponse(call, empty) },
            fail<PWAddChecklistCategoryItemCallback> { ChecklistCallbacks.AddChecklistCategoryItemCallback(it).onResponse(call, empty) },
            fail<PWUpdateChecklistCategoryItemVisibilityCallback> { ChecklistCallbacks.UpdateChecklistCategoryItemVisibilityCallback(it).onResponse(call, empty) },
            fail<PWOrderChecklistCategoryItemsCallback> { ChecklistCallbacks.OrderChecklistCategoryItemsCallback(it).onResponse(call, empty) },
            fail<PWRequestChecklistCallback> { ChecklistCallbacks.RequestChecklistCallback(it).onResponse(call, empty) },
            fail<PWRequestNotebookCallback> { NoteBookCallbacks.RequestNotebookCallback(it).onResponse(call, empty) },
            fail<PWAddNoteCallback> { NoteCallbacks.AddNoteCallback(it).onResponse(call, empty) })
        // Each callback is expected to hand its caller an error whose errorCode is the reply's
        // HTTP code, 204.
        assertEquals(List(errors.size) { 204 }, errors.map { it.errorCode })
    }
}
