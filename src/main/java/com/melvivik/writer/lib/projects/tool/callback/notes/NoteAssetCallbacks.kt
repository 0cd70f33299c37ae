/*
 * Turns Retrofit results of note attachment upload and delete calls into listener calls or bus
 * events. Each inner class wraps an optional listener. On a 200 response it calls the listener's
 * success method, or posts a PWNotesResponse event through BusManager when the listener is null,
 * and then logs. Every other outcome, network failure included, goes through the shared
 * reportError. That hands an error event to the listener, or to ProjectCommon.postError when there
 * is no listener.
 */
package com.melvivik.writer.lib.projects.tool.callback.notes

import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager
import com.melvivik.writer.lib.projects.citationmap.ProjectCommon
import com.melvivik.writer.lib.projects.model.notes.PWNotesResponse

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal object NoteAssetCallbacks {

    /**
     * Takes the listener as Any? so both asset classes can share it. Each is check runs on its
     * own, so an object implementing both listener types would get both error methods. The event
     * is logged only on the listener path.
     */
    private fun reportError(obj: Any?, errorType: Int, errorCategory: Int, httpResponseCode: Int) {
        if (obj != null) {
            val pwErrorEvent = ProjectCommon.createErrorEvent(errorType, errorCategory, httpResponseCode)

            if (obj is PWUploadNoteAssetCallback) {
                obj.onUploadAssetError(pwErrorEvent)
            }

            if (obj is PWDeleteNoteAssetCallback) {
                obj.onDeleteNoteAssetError(pwErrorEvent)
            }

            ProjectCommon.logErrorEvent(pwErrorEvent)

        } else {
            ProjectCommon.postError(errorType, errorCategory, httpResponseCode)
        }
    }

    internal class AddNoteAssetCallback(callback: PWUploadNoteAssetCallback?) : Callback<ResponseBody> {

        private var uploadCallback: PWUploadNoteAssetCallback? = callback

        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            // No response exists here, so -999 fills the HTTP code slot and category -2 is used,
            // while onResponse passes -1.
            reportError(uploadCallback, -38, -2, -999)
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

            // isSuccessful alone admits any 2xx, but the added check means a 201 or 204 reply goes
            // to reportError as (-38, -1, 201) or (-38, -1, 204).
            if (response.isSuccessful && response.code() == 200) {
                try {
                    if (uploadCallback != null) {
                        uploadCallback?.onUploadNoteAssetSuccess(response.code())
                    } else {
                        BusManager.post(PWNotesResponse.AddNoteAssetResponse(response.code()))
                    }

                    PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.NOTES, "Upload Note attachment success")

                    return

                } catch (e: Exception) {
                    // do nothing
                }
            }

            // Also reached after the catch, so a listener whose onUploadNoteAssetSuccess throws
            // then gets onUploadAssetError as well.
            reportError(uploadCallback, -38, -1, response.code())
        }
    }

    internal class DeleteNoteAssetCallback(callback: PWDeleteNoteAssetCallback?) : Callback<ResponseBody> {

        private var deleteCallback: PWDeleteNoteAssetCallback? = callback

        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            reportError(deleteCallback, -39, -2, -999)
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

            if (response.isSuccessful && response.code() == 200) {
                try {
                    if (deleteCallback != null) {
                        deleteCallback?.onDeleteNoteAssetSuccess(response.code())
                    } else {
                        BusManager.post(PWNotesResponse.DeleteNoteAssetResponse(response.code()))
                    }

                    PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.NOTES, "Delete Note attachment success")

                    return

                } catch (e: Exception) {
                    // do nothing
                }
            }

            reportError(deleteCallback, -39, -1, response.code())
        }
    }
}
