/*
 * Groups the result types of notebook calls. Authentication returns a nullable session string, and
 * the fetch and add results carry a notebook or a note. The update, delete and asset results carry
 * only a response code through PWProjectBaseResponse.
 */
package com.melvivik.writer.lib.projects.model.notes

import com.melvivik.writer.lib.projects.model.PWProjectBaseResponse

class PWNotesResponse {

    class AuthenticateNotebookResponse(var notebookSession: String?)

    class NotebookResponse(var notebook: PWNotebook)

    class AddNoteResponse(var note: PWNote)

    class UpdateNoteResponse(responseCode: Int) : PWProjectBaseResponse(responseCode)

    class DeleteNoteResponse(responseCode: Int) : PWProjectBaseResponse(responseCode)

    class AddNoteAssetResponse(responseCode: Int) : PWProjectBaseResponse(responseCode)

    class DeleteNoteAssetResponse(responseCode: Int) : PWProjectBaseResponse(responseCode)
}
