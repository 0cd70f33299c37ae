/*
 * Takes one note through its life in a new project's notebook: adding it, uploading a small image
 * as an asset, renaming it, reading it back and deleting it. Adding before the notebook has been
 * requested fails with 401, so the notebook is requested first. Every later read goes through
 * requestNotebook with the same request.
 */
package com.melvivik.writer.lib.projects

import android.Manifest
import com.melvivik.writer.lib.SdkTest
import com.melvivik.writer.lib.StandIn
import com.melvivik.writer.lib.projects.model.notes.*
import com.melvivik.writer.lib.projects.net.notes.PWNotebookService
import com.melvivik.writer.lib.projects.tool.callback.notes.*
import java.io.File
import java.net.URL
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class NotebookServiceTest : SdkTest() {

    @Test
    fun noteIsAddedUpdatedAndDeletedWithAnAssetUpload() {
        val project = newProject("Field notes")
        val projectId = project.getProjectId()
        val smsUserId = profile().smsUserId
        // The request carries the token, the project id and name, and the user's smsUserId as a
        // string.
        val request = PWNotebookRequest(StandIn.token!!, projectId, project.getProjectName(), smsUserId.toString())
        assertEquals(401, fail<PWAddNoteCallback> { PWNotebookService.addNote(projectId, PWNote("Before opening"), it) }.errorCode)
        fun notes() = (ok<PWRequestNotebookCallback> { PWNotebookService.requestNotebook(request, it) } as PWNotebook).notes!!
        assertEquals(0, notes().size)

        val note = ok<PWAddNoteCallback> { PWNotebookService.addNote(projectId, PWNote("Delta", "Silt builds up"), it) } as PWNote
        val app = RuntimeEnvironment.getApplication()
        // Read permission is granted on the Robolectric application before the upload reads the
        // file from its path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val photo = File(app.cacheDir, "delta.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        ok<PWUploadNoteAssetCallback> { PWNotebookService.uploadNoteAsset(app, projectId, note.noteId!!, photo.path, it) }
        // The title is changed on the note object returned by addNote, and that whole object is
        // sent with updateNote.
        note.noteTitle = "River delta"
        ok<PWUpdateNoteCallback> { PWNotebookService.updateNote(projectId, note, it) }

        val stored = notes().single()
        assertEquals("River delta", stored.noteTitle)
        // The stored asset's URL is fetched, and it must give back the same four bytes that were
        // written.
        assertArrayEquals(photo.readBytes(), URL(stored.assets!!.single().assetUrl).readBytes())

        ok<PWDeleteNoteCallback> { PWNotebookService.deleteNote(projectId, note.noteId!!, it) }
        assertEquals(0, notes().size)
    }
}
