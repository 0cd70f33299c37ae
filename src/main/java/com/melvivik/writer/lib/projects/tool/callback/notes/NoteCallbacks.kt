/*
 * Converts Retrofit results of add, update and delete note calls into listener calls or bus
 * events. AddNoteCallback parses the body into a NoteBase and builds a PWNote from it.
 * UpdateNoteCallback and DeleteNoteCallback accept only a 204 and pass on the status code. On
 * success each calls its optional listener, or posts a PWNotesResponse event through BusManager
 * when the listener is null, and then logs. All failures go through the shared reportError with a
 * per-operation error type, using category -2 from onFailure and -1 from onResponse.
 */
package com.melvivik.writer.lib.projects.tool.callback.notes

import com.google.gson.GsonBuilder
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager
import com.melvivik.writer.lib.core.util.bl.BlCommon
import com.melvivik.writer.lib.projects.citationmap.ProjectCommon
import com.melvivik.writer.lib.projects.model.notes.NoteBase
import com.melvivik.writer.lib.projects.model.notes.PWNote
import com.melvivik.writer.lib.projects.model.notes.PWNotesResponse

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal object NoteCallbacks {

    /**
     * Dispatches by checking the listener against each note listener type in turn. The listener is
     * never cleared here, so repeated reports on one instance all reach it.
     */
    private fun reportError(obj: Any?, errorType: Int, errorCategory: Int, httpResponseCode: Int) {
        if (obj != null) {
            val pwErrorEvent = ProjectCommon.createErrorEvent(errorType, errorCategory, httpResponseCode)

            if (obj is PWAddNoteCallback) {
                obj.onAddNoteError(pwErrorEvent)
            }

            if (obj is PWUpdateNoteCallback) {
                obj.onUpdateNoteError(pwErrorEvent)
            }

            if (obj is PWDeleteNoteCallback) {
                obj.onDeleteNoteError(pwErrorEvent)
            }

            ProjectCommon.logErrorEvent(pwErrorEvent)

        } else {
            ProjectCommon.postError(errorType, errorCategory, httpResponseCode)
        }
    }

    internal class AddNoteCallback(callback: PWAddNoteCallback?) : Callback<ResponseBody> {

        private var addCallback: PWAddNoteCallback? = callback

        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            reportError(addCallback, -35, -2, -999)
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

            if (response.isSuccessful) {
                try {
                    val jsonString = BlCommon.readInputStream(response.body()!!.byteStream())

                    val gson = GsonBuilder().setLenient().serializeNulls().create()
                    val noteBase = gson.fromJson(jsonString, NoteBase::class.java)
                    // A reply without a noteId counts as a failed add and is reported with the
                    // reply's status code. For example, a 200 carrying {} parses to a NoteBase
                    // with a null noteId and gives (-35, -1, 200).
                    if (noteBase != null && noteBase.noteId != null) {

                        // The constructor takes only title, description, color and citation id, so
                        // noteId is set afterwards from the parsed reply.
                        val pwNote = PWNote(noteBase.noteTitle, noteBase.noteDescription, noteBase.color, noteBase.citationId)
                        pwNote.noteId = noteBase?.noteId

                        if (addCallback != null) {
                            addCallback?.onAddNoteSuccess(pwNote)
                        } else {
                            BusManager.post(PWNotesResponse.AddNoteResponse(pwNote))
                        }

                        PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.NOTES, "Add Note Success")

                        return

                    } else {
                        reportError(addCallback, -35, -1, response.code())
                        return
                    }

                } catch (e: Exception) {
                    // do nothing
                }
            }

            // Reached for non-2xx replies and for any exception in the try, such as a null body
            // hitting the !! or a throwing onAddNoteSuccess.
            reportError(addCallback, -35, -1, response.code())
        }

    }

    internal class UpdateNoteCallback(callback: PWUpdateNoteCallback?) : Callback<ResponseBody> {

        private var updateCallback: PWUpdateNoteCallback? = callback

        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            reportError(updateCallback, -36, -2, -999)
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

            // Update expects a 204 reply, so a 200 is still passed to reportError as (-36, -1,
            // 200).
            if (response.isSuccessful && response.code() == 204) {

                try {


                    if (updateCallback != null) {
                        updateCallback?.onUpdateNoteSuccess(response.code())
                    } else {
                        BusManager.post(PWNotesResponse.UpdateNoteResponse(response.code()))
                    }

                    PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.NOTES, "Update Note Success")

                    return
                } catch (e: Exception) {
                    // do nothing
                }
            }

            // A caught exception ends here too, such as one thrown by onUpdateNoteSuccess, so the
            // listener then receives onUpdateNoteError.
            reportError(updateCallback, -36, -1, response.code())
        }

    }

    internal class DeleteNoteCallback(callback: PWDeleteNoteCallback?) : Callback<ResponseBody> {

        private var deleteCallback: PWDeleteNoteCallback? = callback

        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            reportError(deleteCallback, -37, -2, -999)
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

            // Same rule as update: only 204 counts, so any other 2xx is reported as (-37, -1,
            // code).
            if (response.isSuccessful && response.code() == 204) {
                try {
                    if (deleteCallback != null) {
                        deleteCallback?.onDeleteNoteSuccess(response.code())
                    } else {
                        BusManager.post(PWNotesResponse.DeleteNoteResponse(response.code()))
                    }

                    PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.NOTES, "Delete Note Success")

                    return

                } catch (e: Exception) {
                    // do nothing
                }
            }

            reportError(deleteCallback, -37, -1, response.code())
        }

    }
}
