/*
 * Exposes the citation operations to other modules as thin forwards to the shared controller. init
 * should be called first: it sets the endpoint environment before its own getInstance call can
 * construct the controller and read the base URL, then hands over the authorization callback. Each
 * operation has two overloads. The ones without a callback pass none, so unauthorized errors are
 * posted through ProjectCommon, and any results go only to whatever the controller's wrappers do
 * with a null listener.
 */
package com.melvivik.writer.lib.projects.net.citation

import com.melvivik.writer.lib.core.model.PWEnvironment
import com.melvivik.writer.lib.core.net.ApiEndpoints
import com.melvivik.writer.lib.core.tool.callback.PWAuthorizationCallBack
import com.melvivik.writer.lib.projects.model.citation.PWAddCitationToProject
import com.melvivik.writer.lib.projects.tool.callback.citation.PWAddCitationToProjectCallback
import com.melvivik.writer.lib.projects.tool.callback.citation.PWCitationListCallback
import com.melvivik.writer.lib.projects.tool.callback.citation.PWDeleteCitationsCallBack
import com.melvivik.writer.lib.projects.tool.callback.citation.PWSingleCitationCallback

/**
 * Main interface used by external module to communicate with API controller
 */
object PWCitationService {

    fun init(environment: PWEnvironment, authorizationCallBack: PWAuthorizationCallBack) {
        ApiEndpoints.environment = environment
        ApiProjectCitationController.getInstance().init(authorizationCallBack)
    }

    /**
     * The value is sent as the project id in the request path, whatever the parameter name
     * suggests.
     */
    fun requestCitationList(citationList: String) {
        ApiProjectCitationController.getInstance().requestCitationList(citationList)
    }

    fun fetchCitation(citationId: String) {
        ApiProjectCitationController.getInstance().requestSingleCitation(citationId)
    }

    fun addCitationToProject(addCitationToProject: PWAddCitationToProject) {
        ApiProjectCitationController.getInstance().addCitationToProject(addCitationToProject)
    }

    /**
     * The controller comma-joins the list into one delete request.
     */
    fun deleteCitations(citationListId: List<String>) {
        ApiProjectCitationController.getInstance().deleteCitations(citationListId)
    }

    /* callback related */

    fun requestCitationList(projectId: String, callback: PWCitationListCallback) {
        ApiProjectCitationController.getInstance().requestCitationList(projectId, callback)
    }

    fun fetchCitation(citationId: String, callback: PWSingleCitationCallback) {
        ApiProjectCitationController.getInstance().requestSingleCitation(citationId, callback)
    }

    fun addCitationToProject(addCitationToProject: PWAddCitationToProject, callback: PWAddCitationToProjectCallback) {
        ApiProjectCitationController.getInstance().addCitationToProject(addCitationToProject, callback)
    }

    fun deleteCitations(citationIdList: List<String>, callback: PWDeleteCitationsCallBack) {
        ApiProjectCitationController.getInstance().deleteCitations(citationIdList, callback)
    }
}
