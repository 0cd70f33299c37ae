/*
 * A singleton that keeps notebook sessions and turns notebook, note and asset operations into
 * asynchronous calls on ApiNotes. requestNotebook is the entry point. If no session is stored for
 * the notebook id, it authenticates, stores the returned session and then fetches the notes list;
 * otherwise it fetches the list directly. The note and asset methods map a project id to a
 * notebook id, look up the stored session and send it as the Cookie header. They only reach the
 * network after requestNotebook has stored a session under that same id. Failures found before a
 * request is sent go through notifyError, and responses go to the callback wrappers handed to
 * enqueue.
 */
package com.melvivik.writer.lib.projects.net.notes

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import com.google.gson.GsonBuilder
import com.melvivik.writer.lib.core.net.ApiControllerBase
import com.melvivik.writer.lib.core.net.ApiEndpoints
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager
import com.melvivik.writer.lib.core.util.bl.BlCommon
import com.melvivik.writer.lib.projects.citationmap.ProjectCommon
import com.melvivik.writer.lib.projects.model.notes.NoteBase
import com.melvivik.writer.lib.projects.model.notes.PWNote
import com.melvivik.writer.lib.projects.model.notes.PWNotebookRequest
import com.melvivik.writer.lib.projects.model.notes.PWNotesResponse
import com.melvivik.writer.lib.projects.tool.callback.notes.NoteAssetCallbacks
import com.melvivik.writer.lib.projects.tool.callback.notes.NoteBookCallbacks
import com.melvivik.writer.lib.projects.tool.callback.notes.NoteCallbacks
import com.melvivik.writer.lib.projects.tool.callback.notes.PWAddNoteCallback
import com.melvivik.writer.lib.projects.tool.callback.notes.PWAuthenticateNotebookCallback
import com.melvivik.writer.lib.projects.tool.callback.notes.PWDeleteNoteAssetCallback
import com.melvivik.writer.lib.projects.tool.callback.notes.PWDeleteNoteCallback
import com.melvivik.writer.lib.projects.tool.callback.notes.PWRequestNotebookCallback
import com.melvivik.writer.lib.projects.tool.callback.notes.PWUpdateNoteCallback
import com.melvivik.writer.lib.projects.tool.callback.notes.PWUploadNoteAssetCallback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.concurrent.TimeUnit

class ApiNotesController private constructor() : ApiControllerBase() {

    companion object {
        private var instance: ApiNotesController? = null
        @Synchronized fun getInstance(): ApiNotesController {
            if (instance == null) {
                instance = ApiNotesController()
            }
            return instance ?: getInstance()
        }
    }

    private val api: ApiNotes = buildApi()
    /**
     * Maps a notebook id to the session string returned by authentication. In this class, entries
     * are only added and never removed, so a notebook stays authenticated for the life of the
     * singleton.
     */
    private val sessions = hashMapOf<String, String>()
    /**
     * Holds the latest caller's callback. The auth success and error handlers use the callback
     * passed to their own requestNotebook call, so each caller is notified of its own result.
     */
    private var requestCallback: PWRequestNotebookCallback? = null

    override fun getBaseUrl(): String {
        return ApiEndpoints.baseUrlNotebook
    }

    private fun getMimeType(url: String?): String {
        var type: String? = null
        if (url != null) {
            val extension = MimeTypeMap.getFileExtensionFromUrl(url)
            if (extension != null) {
                var ex = extension
                if (ex.equals("", ignoreCase = true)) {
                    // Fall back to the text after the last dot
                    val dotIndex = url.lastIndexOf('.')
                    // Without a dot after position 0, the extension stays empty.
                    if (dotIndex > 0) {
                        ex = url.substring(dotIndex + 1)
                    }
                }
                val mime = MimeTypeMap.getSingleton()
                type = mime.getMimeTypeFromExtension(ex)
            }
        }
        return type ?: "*/*"
    }

    /**
     * Serializes the request with the gson from the base class, not the one built in buildApi, and
     * flattens the JSON into form fields. A null conversion result becomes an empty map, so the
     * auth request is still sent, with no fields.
     */
    private fun toParamMap(request: PWNotebookRequest): Map<String, String> {
        val json = gson.toJson(request)
        return BlCommon.convertJsonToMap(gson, json) ?: emptyMap()
    }

    /**
     * The result reaches callback through the AuthenticateNotebookCallback wrapper. An exception
     * while building or enqueuing reports type -33 right away instead.
     */
    private fun authenticateNotebook(request: PWNotebookRequest, callback: PWAuthenticateNotebookCallback) {
        try {
            val optionsMap = toParamMap(request)
            api.authenticateNotes(optionsMap).enqueue(NoteBookCallbacks.AuthenticateNotebookCallback(callback))
            PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.PROJECT, "Notebook Authentication Request")
        } catch (e: Exception) {
            notifyError(callback, -33, -2, -999)
            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.NOTES, "Generic Error Occurred")
        }
    }

    /**
     * Enqueues only when a session exists for the id. Otherwise it reports subCode 401 without a
     * network call. If callback is null, notifyError posts the error instead.
     */
    private fun fetchNotebook(notebookId: String, callback: PWRequestNotebookCallback?) {
        try {
            if (hasSession(notebookId)) {
                api.requestNotesList(getSession(notebookId)).enqueue(NoteBookCallbacks.RequestNotebookCallback(callback))
                PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.NOTES, "Notebook Requested")
            } else {
                notifyError(callback, -34, -2, 401)
                PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.NOTES, "Unauthorized")
            }
        } catch (e: Exception) {
            notifyError(callback, -34, -2, -999)
            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.NOTES, "Generic Error Occurred")
        }
    }

    /**
     * A null session is ignored. So a successful auth that carries no session leaves the id
     * unauthenticated, and the fetchNotebook that follows reports 401.
     */
    private fun storeSession(notebookId: String, session: String?) {
        session?.let {
            sessions[notebookId] = it
        }
    }

    /**
     * Sends the file as the 'file' part, with its own name and the MIME type from getMimeType,
     * plus the note id as a text/plain part. OkHttp reads the file when the call executes, not
     * here. It is only called after uploadNoteAsset has confirmed a session.
     */
    private fun uploadAssetFile(projectId: String, noteId: String, filePath: String, callback: PWUploadNoteAssetCallback?) {

        val notebookId = prefixNotebookId(projectId)
        val file = File(filePath)
        val reqFile = RequestBody.create(MediaType.parse(getMimeType(filePath)), file)
        val part = MultipartBody.Part.createFormData("file", file.name, reqFile)
        val body = RequestBody.create(MediaType.parse("text/plain"), noteId)
        val service = buildApi()

        service.uploadNoteAsset(getSession(notebookId), body, part).enqueue(NoteAssetCallbacks.AddNoteAssetCallback(callback))

    }

    /**
     * Checked only on API 23 and up, where READ_EXTERNAL_STORAGE must be granted at runtime.
     */
    private fun hasReadStoragePermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Example: '42' becomes 'notebook_42'. 'notebook_42' is returned unchanged, as is any id
     * containing 'notebook_' anywhere.
     */
    private fun prefixNotebookId(projectId: String): String {
        return if (!projectId.contains("notebook_")) {
            "notebook_$projectId"
        } else projectId
    }

    private fun buildApi(): ApiNotes {
        // Client
        val gson = GsonBuilder().setLenient().excludeFieldsWithoutExposeAnnotation().create()
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()

        // Service
        return Retrofit.Builder()
            .baseUrl(getBaseUrl())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build().create(ApiNotes::class.java)
    }

    /**
     * Supplies the Cookie header value. The note methods call hasSession first, so on their paths
     * the stored value is always found.
     */
    private fun getSession(notebookId: String): String {
        if (sessions.containsKey(notebookId)) {
            sessions[notebookId]?.let {
                return it
            }
        }

        return ""
    }

    private fun hasSession(notebookId: String): Boolean {
        return sessions.containsKey(notebookId)
    }

    /**
     * Must succeed before the note and asset methods can work. The request's notebookId is used as
     * the session key as it is, while the other methods look up prefixNotebookId(projectId). They
     * find the session only if this id equals that prefixed form, e.g. 'notebook_42' for project
     * '42'.
     */
    fun requestNotebook(notebookRequest: PWNotebookRequest, callback: PWRequestNotebookCallback? = null) {

        this.requestCallback = callback
        val id: String = notebookRequest.notebookId

        try {
            if (hasSession(id)) {
                fetchNotebook(id, callback)
            } else {
                // Auth runs asynchronously. The session is stored and the list fetched inside the
                // success handler, so a second requestNotebook sent before it completes
                // authenticates again.
                authenticateNotebook(notebookRequest, object : PWAuthenticateNotebookCallback {
                    override fun onAuthenticateNotebookSuccess(response: PWNotesResponse.AuthenticateNotebookResponse) {
                        storeSession(id, response.notebookSession)
                        fetchNotebook(id, callback)
                    }

                    // Auth errors are passed on as notebook errors, or posted on the bus when
                    // there is no callback.
                    override fun onAuthenticateNotebookError(errorEvent: PWErrorEvent) {
                        if (callback != null) {
                            callback.onRequestNotebookError(errorEvent)
                        } else {
                            BusManager.post(errorEvent)
                        }
                    }

                })
            }
        } catch (e: Exception) {
            // Catches only exceptions thrown here outside the helpers, which catch their own, and
            // reports them as type -38.
            notifyError(callback, -38, -2, -999)
            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.NOTES, "Generic Error Occurred")
        }

    }

    /**
     * Each callback type this controller takes is notified. A null callback always goes to
     * postError.
     */
    private fun notifyError(callback: Any?, type: Int, code: Int, subCode: Int) {
        val errorEvent = ProjectCommon.createErrorEvent(type, code, subCode)
        if (callback != null) {
            // These are separate ifs rather than else-ifs. An object implementing two of these
            // interfaces gets both error calls, and a non-null object implementing none gets
            // nothing and nothing is posted.
            if (callback is PWAuthenticateNotebookCallback)
                callback.onAuthenticateNotebookError(errorEvent)
            if (callback is PWRequestNotebookCallback)
                callback.onRequestNotebookError(errorEvent)
            if (callback is PWUploadNoteAssetCallback)
                callback.onUploadAssetError(errorEvent)
            if (callback is PWAddNoteCallback) callback.onAddNoteError(errorEvent)
            if (callback is PWUpdateNoteCallback) callback.onUpdateNoteError(errorEvent)
            if (callback is PWDeleteNoteCallback) callback.onDeleteNoteError(errorEvent)
            if (callback is PWDeleteNoteAssetCallback) callback.onDeleteNoteAssetError(errorEvent)
        } else {
            ProjectCommon.postError(type, code, subCode)
        }
    }

    /**
     * Builds a NoteBase from the note's content, including noteClipper. Unlike updateNote, it sets
     * no noteId or coordinates. A missing session reports type -35 with subCode 401.
     */
    fun addNote(projectId: String, note: PWNote, callback: PWAddNoteCallback? = null) {
        try {
            val notebookId = prefixNotebookId(projectId)
            if (hasSession(notebookId)) {
                val requestNote = NoteBase(
                    note.noteTitle,
                    note.noteDescription,
                    note.getNoteColor(),
                    note.getCitationId(),
                    note.getNoteType(),
                    note.clippedText,
                    note.noteClipper
                )

                api.addNote(getSession(notebookId), requestNote).enqueue(NoteCallbacks.AddNoteCallback(callback))
                PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.NOTES, "Add Note Request")
            } else {
                notifyError(callback, -35, -2, 401)
                PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.NOTES, "Unauthorized")
            }
        } catch (e: Exception) {
            notifyError(callback, -35, -2, -999)
            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.NOTES, "Generic Error Occurred")
        }
    }

    /**
     * Sends the content plus noteId and x, y, zIndex. The constructor here is called without
     * noteClipper, which addNote passes. Failures report type -36.
     */
    fun updateNote(projectId: String, note: PWNote, callback: PWUpdateNoteCallback? = null) {
        try {
            val notebookId = prefixNotebookId(projectId)
            if (hasSession(notebookId)) {
                val noteBase = NoteBase(
                    note.noteTitle,
                    note.noteDescription,
                    note.getNoteColor(),
                    note.getCitationId(),
                    note.getNoteType(),
                    note.clippedText
                )
                noteBase.noteId = note.noteId
                noteBase.setCoordinates(note.x, note.y, note.zIndex)
                api.updateNote(getSession(notebookId), noteBase).enqueue(NoteCallbacks.UpdateNoteCallback(callback))
                PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.NOTES, "Update Note Request")
            } else {
                notifyError(callback, -36, -2, 401)
                PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.NOTES, "Unauthorized")
            }
        } catch (e: Exception) {
            notifyError(callback, -36, -2, -999)
            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.NOTES, "Generic Error Occurred")
        }
    }

    /**
     * noteId goes into the URL path. A missing session or an exception reports type -37.
     */
    fun deleteNote(projectId: String, noteId: String, callback: PWDeleteNoteCallback? = null) {
        try {
            val notebookId = prefixNotebookId(projectId)
            if (hasSession(notebookId)) {
                api.deleteNote(getSession(notebookId), noteId).enqueue(NoteCallbacks.DeleteNoteCallback(callback))
                PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.NOTES, "Delete Note Request")
            } else {
                notifyError(callback, -37, -2, 401)
                PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.NOTES, "Unauthorized")
            }
        } catch (e: Exception) {
            notifyError(callback, -37, -2, -999)
            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.NOTES, "Generic Error Occurred")
        }
    }

    /**
     * Needs a session and, on API 23 and up, read-storage permission. Missing permission reports
     * type -38 with subCode -38, and a missing session reports subCode 401. Below API 23 there is
     * no runtime check, since the permission is granted at install time.
     */
    fun uploadNoteAsset(context: Context, projectId: String, noteId: String, filePath: String, assetUploadCallbacks: PWUploadNoteAssetCallback? = null) {
        try {
            val notebookId = prefixNotebookId(projectId)

            if (hasSession(notebookId)) {
                // Android Marshmallow or greater
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasReadStoragePermission(context))
                        uploadAssetFile(projectId, noteId, filePath, assetUploadCallbacks)
                    else {
                        notifyError(assetUploadCallbacks, -38, -2,-38)
                        PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.NOTES, "Upload Note attachment fail")
                    }
                } else
                    uploadAssetFile(projectId, noteId, filePath, assetUploadCallbacks)
            } else {
                notifyError(assetUploadCallbacks, -38, -2,401)
            }
        } catch (e: Exception) {
            notifyError(assetUploadCallbacks, -38, -2,-999)
            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.NOTES, "Upload Note attachment fail")
        }
    }

    /**
     * Posts the form fields note_id and deleteFileName, with the latter set to assetId, to the
     * /NotebookAsset path that uploads also use.
     */
    fun deleteNoteAsset(projectId: String, noteId: String, assetId: String, assetDeleteCallbacks: PWDeleteNoteAssetCallback? = null) {
        try {
            val notebookId = prefixNotebookId(projectId)

            if (hasSession(notebookId)) {
                val requestMap = hashMapOf<String, String>()
                requestMap["note_id"] = noteId
                requestMap["deleteFileName"] = assetId

                api.deleteNoteAsset(getSession(notebookId), requestMap).enqueue(
                    NoteAssetCallbacks.DeleteNoteAssetCallback(assetDeleteCallbacks)
                )
            } else {
                notifyError(assetDeleteCallbacks,-38,-2, 401)
            }
        } catch (e: Exception) {
            notifyError(assetDeleteCallbacks, -38, -2,-999)
            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.NOTES, "Upload Note attachment fail")
        }
    }

    /**
     * Runs after api, sessions and requestCallback are set, because property initializers and init
     * blocks execute in declaration order.
     */
    init {
        PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.NOTES, "Notebook Service Initialized")
    }

}
