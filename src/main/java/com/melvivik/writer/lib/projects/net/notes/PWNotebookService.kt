package com.melvivik.writer.lib.projects.net.notes

import android.content.Context

import com.melvivik.writer.lib.projects.model.notes.PWNote
import com.melvivik.writer.lib.projects.model.notes.PWNotebookRequest
import com.melvivik.writer.lib.projects.tool.callback.notes.PWAddNoteCallback
import com.melvivik.writer.lib.projects.tool.callback.notes.PWDeleteNoteAssetCallback
import com.melvivik.writer.lib.projects.tool.callback.notes.PWDeleteNoteCallback
import com.melvivik.writer.lib.projects.tool.callback.notes.PWRequestNotebookCallback
import com.melvivik.writer.lib.projects.tool.callback.notes.PWUpdateNoteCallback
import com.melvivik.writer.lib.projects.tool.callback.notes.PWUploadNoteAssetCallback
import com.melvivik.writer.lib.projects.tool.exception.PWExceptionNotesCallbackNotFound

/**
 * Thin layer over the ApiNotesController singleton. Each operation has two overloads. One takes no
 * callback and forwards directly. The other requires a non-null callback and throws before any
 * request is issued when it is null.
 */
object PWNotebookService {

    /**
     * Adds a notebook note to an existing project.
     *
     * @param projectId The ID of the project to add the note.
     * @param note The PWNote to be added.
     */
    fun addNote(projectId: String, note: PWNote) {
        // No callback is passed on, so this overload gives the caller no completion result.
        ApiNotesController.getInstance().addNote(projectId, note)
    }

    /**
     * Adds a notebook note to an existing project.
     *
     * @param projectId The ID of the project to add the note.
     * @param note The PWNote to be added.
     * @param callback The callback called upon completion of the service call.
     */
    @Throws(PWExceptionNotesCallbackNotFound::class)
    fun addNote(projectId: String, note: PWNote, callback: PWAddNoteCallback?) {
        // A null callback is rejected here rather than forwarded, so the controller is never
        // reached from this overload without one.
        callback?.let {
            ApiNotesController.getInstance().addNote(projectId, note, callback)
        } ?: run {
            // Thrown synchronously to the caller. No request has been sent at this point, so there
            // is nothing to cancel or undo.
            throw PWExceptionNotesCallbackNotFound("PWAddNoteCallback not found.", "PWAddNoteCallback not found. Callback must be registered to receive the response.")
        }
    }

    /**
     * Deletes a notebook note from an existing project.
     *
     * @param projectId The ID of the project to delete the note.
     * @param noteId The ID of the note to delete.
     */
    fun deleteNote(projectId: String, noteId: String) {
        ApiNotesController.getInstance().deleteNote(projectId, noteId)
    }

    /**
     * Deletes a notebook note from an existing project.
     *
     * @param projectId The ID of the project to delete the note.
     * @param noteId The ID of the note to delete.
     * @param callback The callback called upon completion of the service call.
     */
    @Throws(PWExceptionNotesCallbackNotFound::class)
    fun deleteNote(projectId: String, noteId: String, callback: PWDeleteNoteCallback?) {
        callback?.let {
            ApiNotesController.getInstance().deleteNote(projectId, noteId, callback)
        } ?: run {
            throw PWExceptionNotesCallbackNotFound("PWDeleteNoteCallback not found.", "PWDeleteNoteCallback not found. Callback must be registered to receive the response.")
        }
    }

    /**
     * Deletes a notebook note asset from an existing note and project.
     *
     * @param projectId The ID of the project to delete the note asset.
     * @param noteId The ID of the note to delete the note asset.
     * @param filePath The full path to the file being deleted.
     */
    fun deleteNoteAsset(projectId: String, noteId: String, filePath: String) {
        ApiNotesController.getInstance().deleteNoteAsset(projectId, noteId, filePath)
    }

    /**
     * Deletes a notebook note asset from an existing note and project.
     *
     * @param projectId The ID of the project to delete the note asset.
     * @param noteId The ID of the note to delete the note asset.
     * @param assetId The asset ID of the notebook asset to delete.
     * @param callback The callback called upon completion of the service call.
     */
    @Throws(PWExceptionNotesCallbackNotFound::class)
    fun deleteNoteAsset(projectId: String, noteId: String, assetId: String, callback: PWDeleteNoteAssetCallback?) {
        // This overload identifies the asset by assetId, while the overload without a callback
        // takes a filePath. Switching between them changes which value must be supplied.
        callback?.let {
            ApiNotesController.getInstance().deleteNoteAsset(projectId, noteId, assetId, callback)
        } ?: run {
            throw PWExceptionNotesCallbackNotFound("PWDeleteNoteAssetCallback not found.", "PWDeleteNoteAssetCallback not found. Callback must be registered to receive the response.")
        }
    }

    /**
     * Requests notebook data for an existing project.
     *
     * @param notebookRequest The PWNotebookRequest to be performed.
     */
    fun requestNotebook(notebookRequest: PWNotebookRequest) {
        // All request parameters travel inside notebookRequest; unlike the other operations, no
        // separate project id is passed.
        ApiNotesController.getInstance().requestNotebook(notebookRequest)
    }

    /**
     * Requests notebook data for an existing project.
     *
     * @param notebookRequest The PWNotebookRequest to be performed.
     * @param callback The callback called upon completion of the service call.
     */
    @Throws(PWExceptionNotesCallbackNotFound::class)
    fun requestNotebook(notebookRequest: PWNotebookRequest, callback: PWRequestNotebookCallback?) {
        callback?.let {
            ApiNotesController.getInstance().requestNotebook(notebookRequest, callback)
        } ?: run {
            throw PWExceptionNotesCallbackNotFound("PWRequestNotebookCallback not found.", "PWRequestNotebookCallback not found. Callback must be registered to receive the response.")
        }
    }

    /**
     * Updates a notebook note from an existing project.
     *
     * @param projectId The ID of the project to update the note.
     * @param note The PWNote to be updated.
     */
    fun updateNote(projectId: String, note: PWNote) {
        ApiNotesController.getInstance().updateNote(projectId, note)
    }

    /**
     * Updates a notebook note from an existing project.
     *
     * @param projectId The ID of the project to update the note.
     * @param note The PWNote to be updated.
     * @param callback The callback called upon completion of the service call.
     */
    @Throws(PWExceptionNotesCallbackNotFound::class)
    fun updateNote(projectId: String, note: PWNote, callback: PWUpdateNoteCallback?) {
        callback?.let {
            ApiNotesController.getInstance().updateNote(projectId, note, callback)
        } ?: run {
            throw PWExceptionNotesCallbackNotFound("PWUpdateNoteCallback not found.", "PWUpdateNoteCallback not found. Callback must be registered to receive the response.")
        }
    }

    /**
     * Uploads notebook note asset for an existing note and project.
     *
     * @param context Application context.
     * @param projectId The ID of the project to add the note asset.
     * @param noteId The ID of the note to add the note asset.
     * @param filePath The full path to the file being uploaded.
     */
    fun uploadNoteAsset(context: Context, projectId: String, noteId: String, filePath: String) {
        // The context and file path are forwarded unchanged; nothing here checks that the file
        // exists or is readable.
        ApiNotesController.getInstance().uploadNoteAsset(context, projectId, noteId, filePath)
    }

    /**
     * Uploads notebook note asset for an existing note and project.
     *
     * @param context Application context.
     * @param projectId The ID of the project to add the note asset.
     * @param noteId The ID of the note to add the note asset.
     * @param filePath The full path to the file being uploaded.
     * @param callback The callback called upon completion of the service call.
     */
    @Throws(PWExceptionNotesCallbackNotFound::class)
    fun uploadNoteAsset(context: Context, projectId: String, noteId: String, filePath: String, callback: PWUploadNoteAssetCallback?) {
        // Same null check as the other callback overloads. The context is only needed for uploads,
        // not for the other note operations.
        callback?.let {
            ApiNotesController.getInstance().uploadNoteAsset(context, projectId, noteId, filePath, callback)
        } ?: run {
            throw PWExceptionNotesCallbackNotFound("PWUploadNoteAssetCallback not found.", "PWUploadNoteAssetCallback not found. Callback must be registered to receive the response.")
        }
    }
}
