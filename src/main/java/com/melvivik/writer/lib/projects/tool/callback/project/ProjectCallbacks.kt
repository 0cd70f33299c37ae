/*
 * Turns Retrofit responses for project requests into calls on this package's callback interfaces.
 * Each nested class is a Retrofit Callback over a raw ResponseBody. All but DeleteCallback read
 * the body into a string on a 2xx status and parse it, either with a lenient Gson or with
 * ProjectCommon. The result goes to the caller's callback or, when none was given, is posted on
 * BusManager; an info line is then logged. A transport failure, a rejected status, an unreadable
 * body, a parse exception or a null parse result ends in handleError, which builds an error event
 * from an operation-specific error type, a category and a code.
 */
package com.melvivik.writer.lib.projects.tool.callback.project

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.melvivik.writer.lib.core.model.PWBaseResponse
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager
import com.melvivik.writer.lib.core.util.bl.BlCommon
import com.melvivik.writer.lib.projects.citationmap.ProjectCommon
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.projects.model.project.PWProjectSummary
import com.melvivik.writer.lib.projects.model.project.response.PWProjectResponse

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal object ProjectCallbacks {

    /**
     * The callback may be null, in which case results are posted on BusManager. Every failure path
     * here uses error type -14.
     */
    class CreateCallback(private val callback: PWCreateProjectCallback?) : Callback<ResponseBody> {

        /**
         * A transport failure has no HTTP status, so -999 is passed as the code and -2 as the
         * category, instead of the -1 used when a response did arrive.
         */
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            handleError(callback, -14, -2, -999)
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (response.isSuccessful) {
                try {
                    // A null body makes !! throw, and the catch below turns that into the same
                    // error report as a rejected status.
                    val inputStream = response.body()!!.byteStream()
                    val responseString = BlCommon.readInputStream(inputStream)
                    // A new Gson is built for each response; lenient mode lets it accept JSON that
                    // strict parsing would reject.
                    val gson = GsonBuilder().setLenient().serializeNulls().create()
                    // Gson returns null for an empty string, so a 200 with an empty body falls to
                    // the error report below with code 200.
                    val project: PWProject? = gson.fromJson(responseString, PWProject::class.java)
                    // A parsed project whose id is empty counts as a failed create even though the
                    // status was 2xx.
                    if (project != null && !project.getProjectId().isEmpty()) {
                        if (this.callback != null) {
                            this.callback.onCreateProjectSuccess(project)
                        } else {
                            // Without a callback, the project is wrapped in CreateProjectResponse
                            // and posted. Only one of the two routes ever receives the result.
                            BusManager.post(PWProjectResponse.CreateProjectResponse(project))
                        }
                        PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.PROJECT, "Create Project Success")
                        return
                    }
                    // Reports the HTTP status, for example 200, with category -1 when the parse
                    // produced no usable project.
                    handleError(callback, -14, -1, response.code())
                    return
                } catch (ex: Exception) {
                    // falls through to the error report below
                }
            }
            // Reached when the status is not 2xx or reading or parsing threw.
            handleError(callback, -14, -1, response.code())
        }
    }

    /**
     * Follows the same flow as CreateCallback with error type -15, but it accepts any non-null
     * parsed project and does not check the project id.
     */
    class UpdateCallback(private val callback: PWUpdateProjectCallback?) : Callback<ResponseBody> {

        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            handleError(callback, -15, -2, -999)
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (response.isSuccessful) {
                try {
                    val inputStream = response.body()!!.byteStream()
                    val responseString = BlCommon.readInputStream(inputStream)
                    val gson = GsonBuilder().setLenient().serializeNulls().create()
                    val project: PWProject? = gson.fromJson(responseString, PWProject::class.java)
                    if (project != null) {
                        if (this.callback != null) {
                            this.callback.onUpdateProjectSuccess(project)
                        } else {
                            BusManager.post(PWProjectResponse.UpdateProjectResponse(project))
                        }
                        PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.PROJECT, "Update Project Success")
                        return
                    }
                    // A null parse, for example from an empty body, is reported with the
                    // response's own status code.
                    handleError(callback, -15, -1, response.code())
                    return
                } catch (ex: Exception) {
                    // falls through to the error report below
                }
            }
            handleError(callback, -15, -1, response.code())
        }
    }

    /**
     * Reads no body at all; success is decided from the status alone, and failures use error type
     * -16.
     */
    class DeleteCallback(private val callback: PWDeleteProjectCallback?) : Callback<ResponseBody> {

        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            handleError(callback, -16, -2, -999)
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            // Only exactly 200 passes, so another 2xx such as 204 goes to handleError with code
            // 204.
            val isResponseValid = response.isSuccessful && response.code()==200
            if (isResponseValid) {
                if (this.callback != null) {
                    // The delete response carries nothing but the status code.
                    this.callback.onDeleteProjectSuccess(PWProjectResponse.DeleteProjectResponse(response.code()))
                } else {
                    BusManager.post(PWProjectResponse.DeleteProjectResponse(response.code()))
                }
                PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.PROJECT, "Delete Project Success")
            } else {
                handleError(callback, -16, -1, response.code())
            }
        }
    }

    /**
     * Parses the body as a JSON array of projects; every failure path uses error type -17.
     */
    class ProjectsCallback(private val callback: PWProjectsCallback?) : Callback<ResponseBody> {

        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            handleError(callback, -17, -2, -999)
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (response.isSuccessful) {
                try {
                    val inputStream = response.body()!!.byteStream()
                    val responseString = BlCommon.readInputStream(inputStream)
                    val gson = GsonBuilder().setLenient().serializeNulls().create()
                    // The anonymous TypeToken subclass keeps the List<PWProject> element type at
                    // runtime, which a plain Class object cannot express.
                    val listType = object : TypeToken<List<PWProject>>() {

                    }.type
                    val projectList: List<PWProject>? = gson.fromJson(responseString, listType)
                    // An empty array [] parses to an empty list and still counts as success; only
                    // a null result, such as one from an empty body, is an error.
                    if (projectList != null) {
                        if (this.callback != null) {
                            this.callback.onProjectsSuccess(PWProjectResponse.ProjectsResponse(projectList))
                        } else {
                            BusManager.post(PWProjectResponse.ProjectsResponse(projectList))
                        }
                        PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.PROJECT, "Project List Request Success")
                        return
                    }
                    handleError(callback, -17, -1, response.code())
                    return
                } catch (ex: Exception) {
                    // falls through to the error report below
                }
            }
            handleError(callback, -17, -1, response.code())
        }
    }

    /**
     * Has the same shape as ProjectsCallback and shares its error type -17, but hands parsing to
     * ProjectCommon.parseProjectSummaries.
     */
    class ProjectsSummaryCallback(private val callback: PWProjectsSummaryCallback?) : Callback<ResponseBody> {

        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            // Transport failures here are reported with the same error type -17 as the full
            // project list.
            handleError(callback, -17, -2, -999)
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (response.isSuccessful) {
                try {
                    val inputStream = response.body()!!.byteStream()
                    val responseString = BlCommon.readInputStream(inputStream)
                    // A null return from the parser is reported as an error, and an exception
                    // thrown by the parser ends in the same report through the catch.
                    val projectList: List<PWProjectSummary>? = ProjectCommon.parseProjectSummaries(responseString)
                    if (projectList != null) {
                        if (this.callback != null) {
                            this.callback.onProjectsSummarySuccess(PWProjectResponse.ProjectsSummaryResponse(projectList))
                        } else {
                            BusManager.post(PWProjectResponse.ProjectsSummaryResponse(projectList))
                        }
                        PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.PROJECT, "Project List Request Success")
                        return
                    }
                    handleError(callback, -17, -1, response.code())
                    return
                } catch (ex: Exception) {
                    // falls through to the error report below
                }
            }
            handleError(callback, -17, -1, response.code())
        }
    }

    /**
     * Parses the body as a PWBaseResponse and wraps it together with the HTTP status; every
     * failure path uses error type -52.
     */
    class ProjectArchiveCallback(private val callback: PWArchiveProjectCallback?) : Callback<ResponseBody> {

        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            handleError(callback, -52, -2, -999)
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (response.isSuccessful) {
                try{
                    val inputStream = response.body()!!.byteStream()
                    val responseString = BlCommon.readInputStream(inputStream)
                    val gson = GsonBuilder().setLenient().serializeNulls().create()
                    val baseResponse: PWBaseResponse? = gson.fromJson(responseString, PWBaseResponse::class.java)
                    if (baseResponse != null) {
                        if (this.callback != null) {
                            this.callback.onArchiveProjectSuccess(PWProjectResponse.PWArchiveProjectResponse(baseResponse,response.code()))
                        } else {
                            // The posted wrapper carries both the parsed body and the status code,
                            // just as the callback route does.
                            BusManager.post(PWProjectResponse.PWArchiveProjectResponse(baseResponse,response.code()))
                        }
                        PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.PROJECT, "Project Archive Success")
                        return
                    }
                    handleError(callback, -52, -1, response.code())
                    return
                }catch (ex : Exception){
                    // falls through to the error report below
                }
            }
            handleError(callback, -52, -1, response.code())
        }
    }

    /**
     * Mirrors the archive flow, using error type -53 and the unarchive response wrapper.
     */
    class ProjectUnarchiveCallback(private val callback: PWUnarchiveProjectCallback?) : Callback<ResponseBody> {

        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            handleError(callback, -53, -2, -999)
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (response.isSuccessful) {
                try{
                    val inputStream = response.body()!!.byteStream()
                    val responseString = BlCommon.readInputStream(inputStream)
                    val gson = GsonBuilder().setLenient().serializeNulls().create()
                    val baseResponse: PWBaseResponse? = gson.fromJson(responseString, PWBaseResponse::class.java)
                    if (baseResponse != null) {
                        if (this.callback != null) {
                            this.callback.onUnarchiveProjectSuccess(PWProjectResponse.PWUnarchiveProjectResponse(baseResponse,response.code()))
                        } else {
                            BusManager.post(PWProjectResponse.PWUnarchiveProjectResponse(baseResponse,response.code()))
                        }
                        PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.PROJECT, "Project Unarchive Success")
                        return
                    }
                    handleError(callback, -53, -1, response.code())
                    return
                }catch (ex : Exception){
                    // falls through to the error report below
                }
            }
            handleError(callback, -53, -1, response.code())
        }
    }

    // Hands the error to the matching callback, or posts it when no callback was given.
    fun handleError(callback: Any?, errorType: Int, errorCategory: Int, errorCode: Int) {
        // The callback is typed Any so every nested class can share this method. The error event
        // is built once, before any routing.
        val errorEvent = ProjectCommon.createErrorEvent(errorType, errorCategory, errorCode)
        if (callback != null) {
            // These are separate ifs rather than else-if, so an object that implements several of
            // these interfaces has each matching error method called with the same event.
            if (callback is PWCreateProjectCallback) {
                callback.onCreateProjectError(errorEvent)
            }
            if (callback is PWUpdateProjectCallback) {
                callback.onUpdateProjectError(errorEvent)
            }
            if (callback is PWDeleteProjectCallback) {
                callback.onDeleteProjectError(errorEvent)
            }
            if (callback is PWProjectsCallback) {
                callback.onProjectsError(errorEvent)
            }
            if (callback is PWArchiveProjectCallback) {
                callback.onArchiveProjectError(errorEvent)
            }
            if (callback is PWUnarchiveProjectCallback) {
                callback.onUnarchiveProjectError(errorEvent)
            }
            if (callback is PWProjectsSummaryCallback) {
                callback.onProjectsSummaryError(errorEvent)
            }

            // Logging of the built event happens only on the callback route. The else branch
            // passes the raw numbers to postError and never uses the event built above.
            ProjectCommon.logErrorEvent(errorEvent)
        } else {
            ProjectCommon.postError(errorType, errorCategory, errorCode)
        }
    }
}
