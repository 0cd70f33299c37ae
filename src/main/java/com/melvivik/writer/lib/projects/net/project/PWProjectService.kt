package com.melvivik.writer.lib.projects.net.project

import com.melvivik.writer.lib.core.model.PWEnvironment
import com.melvivik.writer.lib.core.net.ApiEndpoints
import com.melvivik.writer.lib.core.tool.callback.PWAuthorizationCallBack
import com.melvivik.writer.lib.projects.model.checklist.PWAddChecklistCategoryItemRequest
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory
import com.melvivik.writer.lib.projects.model.checklist.PWDeleteChecklistCategoryItemRequest
import com.melvivik.writer.lib.projects.model.checklist.PWUpdateChecklistCategoryItemCompleteRequest
import com.melvivik.writer.lib.projects.model.checklist.PWUpdateChecklistCategoryItemRequest
import com.melvivik.writer.lib.projects.model.checklist.PWUpdateChecklistCategoryItemVisibilityRequest
import com.melvivik.writer.lib.projects.model.checklist.PWUpdateChecklistCategoryName
import com.melvivik.writer.lib.projects.model.citation.PWAddCitationToProject
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.projects.net.checklist.PWChecklistService
import com.melvivik.writer.lib.projects.net.citation.PWCitationService
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWAddChecklistCategoryItemCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWDeleteChecklistCategoryItemCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWOrderChecklistCategoryItemsCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWRequestChecklistCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWUpdateChecklistCategoryCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWUpdateChecklistCategoryItemCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWUpdateChecklistCategoryItemCompleteCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWUpdateChecklistCategoryItemVisibilityCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWUpdateChecklistCategoryNameCallback
import com.melvivik.writer.lib.projects.tool.callback.citation.PWAddCitationToProjectCallback
import com.melvivik.writer.lib.projects.tool.callback.citation.PWCitationListCallback
import com.melvivik.writer.lib.projects.tool.callback.citation.PWDeleteCitationsCallBack
import com.melvivik.writer.lib.projects.tool.callback.citation.PWSingleCitationCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWArchiveProjectCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWCreateProjectCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWDeleteProjectCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWProjectDetailsCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWProjectsCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWProjectsSummaryCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWUnarchiveProjectCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWUpdateProjectCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWUserEmailAddCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWUserEmailRequestCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWUserEmailUpdateCallback
import com.melvivik.writer.lib.projects.tool.exception.PWExceptionChecklistCallbackNotFound
import com.melvivik.writer.lib.projects.tool.exception.PWExceptionProjectCallbackNotFound
import com.melvivik.writer.lib.projects.tool.exception.PWExceptionUserEmailCallbackNotFound

/**
 * The following class is responsible for interacting with the project service layer.
 *
 * Methods in this class include interactions with projects, user emails, checklists and citations.
 */
object PWProjectService {
    /**
     * Initializes the [PWProjectService].
     *
     * @param environment the environment the library will point to.
     * @param authorizationCallBack the authorization listener.
     */
    fun init(environment: PWEnvironment, authorizationCallBack: PWAuthorizationCallBack) {
        // Every delegate is handed the same environment and authorization listener, so project,
        // checklist, citation and user email requests all point at one environment. It is set
        // before the controllers are first created, since they build their Retrofit then.
        ApiEndpoints.environment = environment
        ApiProjectControllerBase.getInstance().init(environment, authorizationCallBack)
        PWChecklistService.init(environment, authorizationCallBack)
        PWCitationService.init(environment, authorizationCallBack)
        ApiProjectUserEmailController.getInstance().init(environment, authorizationCallBack)
    }

    /**
     * The following method is responsible for requesting a project's general details.
     *
     * @param projectId a project's id that is being used to determine which details should be retrieved.
     * @param callback receives with the response.
     * @throws PWExceptionProjectCallbackNotFound when the project's callback is null.
     */
    @Throws(PWExceptionProjectCallbackNotFound::class)
    fun requestProjectDetails(projectId: String, callback: PWProjectDetailsCallback?) {
        // When the callback is null, the request is never sent and the exception is thrown
        // instead. The elvis also fires if the block itself yields null, so this check depends on
        // the forwarded call returning a non-null value (Unit counts). Otherwise the exception
        // would be thrown after the request had already gone out.
        callback?.let {
            ApiProjectDetailController.getInstance().requestProjectDetails(projectId, callback)
        } ?: throw PWExceptionProjectCallbackNotFound("PWProjectDetailsCallback not found.",
                "PWProjectDetailsCallback not found. Callback must be registered to receive the response.")
    }

    /**
     * The following method is responsible for requesting a project's general details.
     *
     * @param projectId a project's id that is being used to determine which details should be retrieved.
     */
    fun requestProjectDetails(projectId: String) {
        // This overload has no callback to check, so it never throws. The request is forwarded
        // without a callback argument.
        ApiProjectDetailController.getInstance().requestProjectDetails(projectId)
    }

    /**
     * The following method is responsible for requesting general details of all projects.
     *
     * @param callback receives with the response.
     * @throws PWExceptionProjectCallbackNotFound when the project's callback is null.
     */
    @Throws(PWExceptionProjectCallbackNotFound::class)
    fun requestProjects(callback: PWProjectsCallback?) {
        // Same guard as the project details request. A null callback throws before the controller
        // is reached, and @Throws lets Java callers see the exception in the signature.
        callback?. let {
            ApiProjectController.getInstance().requestProjects(callback)
        } ?: throw PWExceptionProjectCallbackNotFound("PWProjectsCallback not found.",
                "PWProjectsCallback not found. Callback must be registered to receive the response.")
    }

    /**
     * The following method is responsible for requesting general details of all projects.
     */
    fun requestProjects() {
        // This has no null check and throws nothing. It goes through the same controller as the
        // callback overload.
        ApiProjectController.getInstance().requestProjects()
    }

    /**
     * The following method is responsible for requesting a project's summary information.
     *
     * @param callback receives with the response.
     * @throws PWExceptionProjectCallbackNotFound when the project's callback is null.
     */
    @Throws(PWExceptionProjectCallbackNotFound::class)
    fun requestProjectsSummary(callback: PWProjectsSummaryCallback?) {
        // A null callback throws before any summary request is made.
        callback?. let {
            ApiProjectController.getInstance().requestProjectsSummary(callback)
        } ?: throw PWExceptionProjectCallbackNotFound("PWProjectsSummaryCallback not found.",
                "PWProjectsSummaryCallback not found. Callback must be registered to receive the response.")
    }

    /**
     * The following method is responsible for requesting a project's summary information.
     */
    fun requestProjectsSummary() {
        ApiProjectController.getInstance().requestProjectsSummary()
    }

    /**
     * The following method is responsible for creating a default project.
     *
     * @param project the project data.
     * @param callback receives with the response.
     * @throws PWExceptionProjectCallbackNotFound when the project's callback is null.
     */
    @Throws(PWExceptionProjectCallbackNotFound::class)
    fun createProject(project: PWProject, callback: PWCreateProjectCallback?) {
        // A null callback throws before the create call, so nothing is created on the server side
        // from this path.
        callback?. let {
            ApiProjectController.getInstance().createProject(project, callback)
        } ?: throw PWExceptionProjectCallbackNotFound("PWCreateProjectCallback not found.",
                "PWCreateProjectCallback not found. Callback must be registered to receive the response.")
    }

    /**
     * The following method is responsible for creating a default project.
     *
     * @param project the project data.
     */
    fun createProject(project: PWProject) {
        ApiProjectController.getInstance().createProject(project)
    }

    /**
     * The following method is responsible for deleting a project.
     *
     * @param projectId the project's unique identifier.
     * @param revisionId the latest revision id of the project.
     * @param callback receives with the response.
     * @throws PWExceptionProjectCallbackNotFound when the project's callback is null.
     */
    @Throws(PWExceptionProjectCallbackNotFound::class)
    fun deleteProject(projectId: String, revisionId: String, callback: PWDeleteProjectCallback?) {
        // Both ids are forwarded unchanged. A null callback throws before the delete is sent, so
        // the project is left as it was.
        callback?. let {
            ApiProjectController.getInstance().deleteProject(projectId, revisionId, callback)
        } ?: throw PWExceptionProjectCallbackNotFound("PWDeleteProjectCallback not found.",
                "PWDeleteProjectCallback not found. Callback must be registered to receive the response.")
    }

    /**
     * The following method is responsible for deleting a project.
     *
     * @param projectId the project's unique identifier.
     * @param revisionId the latest revision id of the project.
     */
    fun deleteProject(projectId: String, revisionId: String) {
        ApiProjectController.getInstance().deleteProject(projectId, revisionId)
    }

    /**
     * The following method is responsible for updating a project.
     *
     * @param project the project data.
     * @param callback receives with the response.
     * @throws PWExceptionProjectCallbackNotFound when the project's callback is null.
     */
    @Throws(PWExceptionProjectCallbackNotFound::class)
    fun updateProject(project: PWProject, callback: PWUpdateProjectCallback?) {
        // A null callback throws before the update is sent, so the project data is never
        // submitted.
        callback?. let {
            ApiProjectController.getInstance().updateProject(project, callback)
        } ?: throw PWExceptionProjectCallbackNotFound("PWUpdateProjectCallback not found.",
                "PWUpdateProjectCallback not found. Callback must be registered to receive the response.")
    }
    
    /**
     * The following method is responsible for updating a project.
     *
     * @param project the project data.
     */
    fun updateProject(project: PWProject) {
        ApiProjectController.getInstance().updateProject(project)
    }

    /**
     * The following method is responsible for archiving a project.
     *
     * @param projectId the project's id to archive.
     * @param callback receives with the response.
     * @throws PWExceptionProjectCallbackNotFound when the project's callback is null.
     */
    @Throws(PWExceptionProjectCallbackNotFound::class)
    fun archiveProject(projectId: String, callback: PWArchiveProjectCallback?) {
        // A null callback throws before the archive request is made.
        callback?. let {
            ApiProjectController.getInstance().archiveProject(projectId, callback)
        } ?: throw PWExceptionProjectCallbackNotFound("PWArchiveProjectCallback not found.",
                "PWArchiveProjectCallback not found. Callback must be registered to receive the response.")
    }

    /**
     * The following method is responsible for archiving a project.
     *
     * @param projectId the project's id to archive.
     */
    fun archiveProject(projectId: String) {
        ApiProjectController.getInstance().archiveProject(projectId)
    }

    /**
     * The following method is responsible for removing a project from an archived state.
     *
     * @param projectId the project's id to remove from the archived state.
     * @param callback receives with the response.
     * @throws PWExceptionProjectCallbackNotFound when the project's callback is null.
     */
    @Throws(PWExceptionProjectCallbackNotFound::class)
    fun unarchiveProject(projectId: String, callback: PWUnarchiveProjectCallback?) {
        // A null callback throws before the unarchive request is made.
        callback?. let {
            ApiProjectController.getInstance().unarchiveProject(projectId, callback)
        } ?: throw PWExceptionProjectCallbackNotFound("PWUnarchiveProjectCallback not found.",
                "PWUnarchiveProjectCallback not found. Callback must be registered to receive the response.")
    }

    /**
     * The following method is responsible for removing a project from an archived state.
     *
     * @param projectId the project's id to remove from the archived state.
     */
    fun unarchiveProject(projectId: String) {
        ApiProjectController.getInstance().unarchiveProject(projectId)
    }

    /**
     * The following method is responsible for requesting an associated user email.
     *
     * @param callback receives with the response.
     * @throws PWExceptionUserEmailCallbackNotFound when the callback is null.
     */
    @Throws(PWExceptionUserEmailCallbackNotFound::class)
    fun requestUserEmail(callback: PWUserEmailRequestCallback?) {
        // The user email methods throw PWExceptionUserEmailCallbackNotFound rather than the
        // project exception, so callers need to catch that type here.
        callback?.let {
            ApiProjectUserEmailController.getInstance().requestUserEmail(callback)
        } ?: throw PWExceptionUserEmailCallbackNotFound("PWUserEmailRequestCallback not found.",
                "PWUserEmailRequestCallback not found. Callback must be registered to receive the response.")
    }

    /**
     * The following method is responsible for requesting an associated user email.
     */
    fun requestUserEmail() {
        ApiProjectUserEmailController.getInstance().requestUserEmail()
    }

    /**
     * The following method is responsible for adding an associated user email.
     *
     * @param userEmailAddress the user's email address.
     * @param callback receives with the response.
     * @throws PWExceptionUserEmailCallbackNotFound when the callback is null.
     */
    @Throws(PWExceptionUserEmailCallbackNotFound::class)
    fun addUserEmail(userEmailAddress: String, callback: PWUserEmailAddCallback?) {
        callback?.let {
            // The address is forwarded as given. A null callback throws before the add is sent.
            ApiProjectUserEmailController.getInstance().addUserEmail(userEmailAddress, callback)
        } ?: throw PWExceptionUserEmailCallbackNotFound("PWUserEmailAddCallback not found.",
                "PWUserEmailAddCallback not found. Callback must be registered to receive the response.")
    }

    /**
     * The following method is responsible for adding an associated user email.
     *
     * @param userEmailAddress the user's email address.
     */
    fun addUserEmail(userEmailAddress: String) {
        ApiProjectUserEmailController.getInstance().addUserEmail(userEmailAddress)
    }

    /**
     * The following method is responsible for updating an associated user's email.
     *
     * @param userEmailAddress the user's email address.
     * @param callback receives with the response.
     * @throws PWExceptionUserEmailCallbackNotFound when the callback is null.
     */
    @Throws(PWExceptionUserEmailCallbackNotFound::class)
    fun updateUserEmail(userEmailAddress: String, callback: PWUserEmailUpdateCallback?) {
        callback?.let {
            // The address is forwarded as given. A null callback throws before the update is sent.
            ApiProjectUserEmailController.getInstance().updateUserEmail(userEmailAddress, callback)
        } ?: throw PWExceptionUserEmailCallbackNotFound("PWUserEmailUpdateCallback not found.",
                "PWUserEmailUpdateCallback not found. Callback must be registered to receive the response.")
    }

    /**
     * The following method is responsible for updating an associated user's email.
     *
     * @param userEmailAddress the user's email address.
     */
    fun updateUserEmail(userEmailAddress: String) {
        ApiProjectUserEmailController.getInstance().updateUserEmail(userEmailAddress)
    }

    /**
     * Requests the checklist associated to the projectId.
     *
     * @param projectId the id to use when retrieving the checklist data.
     * @param callback receives the callback response.
     * @throws PWExceptionChecklistCallbackNotFound when the callback is null.
     */
    @Throws(PWExceptionChecklistCallbackNotFound::class)
    fun requestChecklist(projectId: String, callback: PWRequestChecklistCallback?) {
        // The checklist methods throw PWExceptionChecklistCallbackNotFound and forward to
        // PWChecklistService rather than to a controller instance.
        callback?. let {
            PWChecklistService.requestChecklist(projectId, callback)
        } ?: throw PWExceptionChecklistCallbackNotFound("PWRequestChecklistCallback not found.",
                "PWRequestChecklistCallback not found. Callback must be registered to receive the response.")
    }

    /**
     * Requests the checklist associated to the projectId.
     *
     * @param projectId the id to use when retrieving the checklist data.
     */
    fun requestChecklist(projectId: String) {
        PWChecklistService.requestChecklist(projectId)
    }

    /**
     * Adds a checklist category item to a checklist document.
     *
     * @param addChecklistCategoryItem the request containing data related to the checklist category item to add.
     * @throws PWExceptionChecklistCallbackNotFound
     */
    @Throws(PWExceptionChecklistCallbackNotFound::class)
    fun addChecklistCategoryItem(addChecklistCategoryItem: PWAddChecklistCategoryItemRequest, callback: PWAddChecklistCategoryItemCallback?) {
        callback?. let {
            // A null callback throws before the add request reaches PWChecklistService.
            PWChecklistService.addChecklistCategoryItem(addChecklistCategoryItem, callback)
        } ?: throw PWExceptionChecklistCallbackNotFound("PWAddChecklistCategoryItemCallback not found.",
                "PWAddChecklistCategoryItemCallback not found. Callback must be registered to receive the response.")
    }

    /**
     * Adds a checklist category item to a checklist document.
     *
     * @param addChecklistCategoryItem the request containing data related to the checklist category item to add.
     */
    fun addChecklistCategoryItem(addChecklistCategoryItem: PWAddChecklistCategoryItemRequest) {
        PWChecklistService.addChecklistCategoryItem(addChecklistCategoryItem)
    }

    /**
     * Deletes a checklist category item from a checklist document.
     *
     * @param deleteChecklistCategoryItemRequest the request containing information related to the checklist category item being deleted.
     * @param callback receives with the response.
     * @throws PWExceptionChecklistCallbackNotFound
     */
    @Throws(PWExceptionChecklistCallbackNotFound::class)
    fun deleteChecklistCategoryItem(deleteChecklistCategoryItemRequest: PWDeleteChecklistCategoryItemRequest, callback: PWDeleteChecklistCategoryItemCallback?) {
        callback?. let {
            // A null callback throws before the single delete is forwarded.
            PWChecklistService.deleteChecklistCategoryItem(deleteChecklistCategoryItemRequest, callback)
        } ?: throw PWExceptionChecklistCallbackNotFound("PWDeleteChecklistCategoryItemCallback not found.",
                "PWDeleteChecklistCategoryItemCallback not found. Callback must be registered to receive the response.")
    }

    /**
     * Deletes a checklist category item from a checklist document.
     *
     * @param deleteChecklistCategoryItemRequest the request containing information related to the checklist category item being deleted.
     */
    fun deleteChecklistCategoryItem(deleteChecklistCategoryItemRequest: PWDeleteChecklistCategoryItemRequest) {
        PWChecklistService.deleteChecklistCategoryItem(deleteChecklistCategoryItemRequest)
    }

    /**
     * Deletes checklist category items from a checklist document.
     *
     * @param deleteChecklistCategoryItemRequests the requests containing information related to the checklist category items being deleted.
     * @param callback receives with the response.
     * @throws PWExceptionChecklistCallbackNotFound
     */
    @Throws(PWExceptionChecklistCallbackNotFound::class)
    fun deleteChecklistCategoryItems(deleteChecklistCategoryItemRequests: MutableList<PWDeleteChecklistCategoryItemRequest>, callback: PWDeleteChecklistCategoryItemCallback?) {
        callback?. let {
            // The batch delete takes the same callback type as the single-item delete. The list is
            // passed through unchanged, and a null callback throws before anything is deleted.
            PWChecklistService.deleteChecklistCategoryItems(deleteChecklistCategoryItemRequests, callback)
        } ?: throw PWExceptionChecklistCallbackNotFound("PWDeleteChecklistCategoryItemCallback not found.",
                "PWDeleteChecklistCategoryItemCallback not found. Callback must be registered to receive the response.")
    }

    /**
     * Deletes checklist category items from a checklist document.
     *
     * @param deleteChecklistCategoryItemRequests the requests containing information related to the checklist category items being deleted.
     */
    fun deleteChecklistCategoryItems(deleteChecklistCategoryItemRequests: MutableList<PWDeleteChecklistCategoryItemRequest>) {
        // The list is handed over as the same MutableList reference. This overload never throws.
        PWChecklistService.deleteChecklistCategoryItems(deleteChecklistCategoryItemRequests)
    }

    /**
     * Updates a checklist category item within a checklist document.
     *
     * @param updateChecklistCategoryItemRequest the request containing information related to the checklist category item being updated.
     * @param callback receives with the response.
     * @throws PWExceptionChecklistCallbackNotFound
     */
    @Throws(PWExceptionChecklistCallbackNotFound::class)
    fun updateChecklistCategoryItem(updateChecklistCategoryItemRequest: PWUpdateChecklistCategoryItemRequest, callback: PWUpdateChecklistCategoryItemCallback?) {
        callback?. let {
            // A null callback throws before the item update is forwarded.
            PWChecklistService.updateChecklistCategoryItem(updateChecklistCategoryItemRequest, callback)
        } ?: throw PWExceptionChecklistCallbackNotFound("PWUpdateChecklistCategoryItemCallback not found.",
                "PWUpdateChecklistCategoryItemCallback not found. Callback must be registered to receive the response.")
    }

    /**
     * Updates a checklist category item within a checklist document.
     *
     * @param updateChecklistCategoryItem the request containing information related to the checklist category item being updated.
     */
    fun updateChecklistCategoryItem(updateChecklistCategoryItem: PWUpdateChecklistCategoryItemRequest) {
        PWChecklistService.updateChecklistCategoryItem(updateChecklistCategoryItem)
    }

    /**
     * Updates the "is complete" status of a checklist category item.
     *
     * @param checklistCategoryItemCompleteRequest contains the parameters for updating the "is complete" status of a checklist category item.
     * @param callback receives with the response.
     * @throws PWExceptionChecklistCallbackNotFound
     */
    @Throws(PWExceptionChecklistCallbackNotFound::class)
    fun updateChecklistCategoryItemComplete(checklistCategoryItemCompleteRequest: PWUpdateChecklistCategoryItemCompleteRequest, callback: PWUpdateChecklistCategoryItemCompleteCallback?) {
        callback?. let {
            // A null callback throws before the complete status update is forwarded.
            PWChecklistService.updateChecklistCategoryItemComplete(checklistCategoryItemCompleteRequest, callback)
        } ?: throw PWExceptionChecklistCallbackNotFound("PWUpdateChecklistCategoryItemCompleteCallback not found.",
                "PWUpdateChecklistCategoryItemCompleteCallback not found. Callback must be registered to receive the response.")
    }

    /**
     * Updates the "is complete" status of a checklist category item.
     *
     * @param checklistCategoryItemCompleteRequest contains the parameters for updating the "is complete" status of a checklist category item.
     */
    fun updateChecklistCategoryItemComplete(checklistCategoryItemCompleteRequest: PWUpdateChecklistCategoryItemCompleteRequest) {
        PWChecklistService.updateChecklistCategoryItemComplete(checklistCategoryItemCompleteRequest)
    }

    /**
     * Updates the visibility of a checklist category item.
     *
     * @param checklistCategoryItemVisibilityRequest contains the parameters for updating the visibility of a checklist category item.
     * @param callback receives with the response.
     * @throws PWExceptionChecklistCallbackNotFound
     */
    @Throws(PWExceptionChecklistCallbackNotFound::class)
    fun updateChecklistCategoryItemVisibility(checklistCategoryItemVisibilityRequest: PWUpdateChecklistCategoryItemVisibilityRequest, callback: PWUpdateChecklistCategoryItemVisibilityCallback?) {
        callback?. let {
            // A null callback throws before the visibility update is forwarded.
            PWChecklistService.updateChecklistCategoryItemVisibility(checklistCategoryItemVisibilityRequest, callback)
        } ?: throw PWExceptionChecklistCallbackNotFound("PWUpdateChecklistCategoryItemVisibilityCallback not found.",
                "PWUpdateChecklistCategoryItemVisibilityCallback not found. Callback must be registered to receive the response.")
    }

    /**
     * Updates the visibility of a checklist category item.
     *
     * @param checklistCategoryItemVisibilityRequest contains the parameters for updating the visibility of a checklist category item.
     */
    fun updateChecklistCategoryItemVisibility(checklistCategoryItemVisibilityRequest: PWUpdateChecklistCategoryItemVisibilityRequest) {
        PWChecklistService.updateChecklistCategoryItemVisibility(checklistCategoryItemVisibilityRequest)
    }

    /**
     * Updates a checklist category within a checklist document.
     *
     * @param checklistCategoryToUpdate the checklist category to update.
     * @param callback receives with the response.
     * @throws PWExceptionChecklistCallbackNotFound
     */
    @Throws(PWExceptionChecklistCallbackNotFound::class)
    fun updateChecklistCategory(checklistCategoryToUpdate: PWChecklistCategory, callback: PWUpdateChecklistCategoryCallback?) {
        callback?. let {
            // A null callback throws before the category update is forwarded.
            PWChecklistService.updateChecklistCategory(checklistCategoryToUpdate, callback)
        } ?: throw PWExceptionChecklistCallbackNotFound("PWUpdateChecklistCategoryCallback not found.",
                "PWUpdateChecklistCategoryCallback not found. Callback must be registered to receive the response.")
    }

    /**
     * Updates a checklist category within a checklist document.
     *
     * @param checklistCategoryToUpdate the checklist category to update.
     */
    fun updateChecklistCategory(checklistCategoryToUpdate: PWChecklistCategory) {
        PWChecklistService.updateChecklistCategory(checklistCategoryToUpdate)
    }

    /**
     * Updates a checklist category name within a checklist document.
     *
     * @param updateChecklistCategoryName contains data for updating a checklist category name.
     * @param callback receives with the response.
     * @throws PWExceptionChecklistCallbackNotFound
     */
    @Throws(PWExceptionChecklistCallbackNotFound::class)
    fun updateChecklistCategoryName(updateChecklistCategoryName: PWUpdateChecklistCategoryName, callback: PWUpdateChecklistCategoryNameCallback? = null) {
        // Despite the default of null, a call with only the request argument resolves to the
        // one-parameter overload below, because Kotlin prefers the candidate that needs no
        // default. Only an explicit null reaches this body, and that throws. Without
        // @JvmOverloads, Java sees just the two-parameter form.
        callback?. let {
            PWChecklistService.updateChecklistCategoryName(updateChecklistCategoryName, callback)
        } ?: throw PWExceptionChecklistCallbackNotFound("PWUpdateChecklistCategoryCallback not found.",
                "PWUpdateChecklistCategoryCallback not found. Callback must be registered to receive the response.")
    }

    /**
     * Updates a checklist category name within a checklist document.
     *
     * @param updateChecklistCategoryName contains data for updating a checklist category name.
     */
    fun updateChecklistCategoryName(updateChecklistCategoryName: PWUpdateChecklistCategoryName) {
        // This overload is the one chosen for a one-argument call, so that call never throws.
        PWChecklistService.updateChecklistCategoryName(updateChecklistCategoryName)
    }

    /**
     * Updates a checklist category item order.
     *
     * @param checklistCategory the checklist category.
     * @param callback receives with the response.
     * @throws PWExceptionChecklistCallbackNotFound
     */
    @Throws(PWExceptionChecklistCallbackNotFound::class)
    fun orderChecklistCategoryItems(checklistCategory: PWChecklistCategory, callback: PWOrderChecklistCategoryItemsCallback?) {
        callback?. let {
            // The whole category is forwarded, and the item order is taken from it. A null
            // callback throws before the request is sent.
            PWChecklistService.orderChecklistCategoryItems(checklistCategory, callback)
        } ?: throw PWExceptionChecklistCallbackNotFound("PWOrderChecklistCategoryItemsCallback not found.",
                "PWOrderChecklistCategoryItemsCallback not found. Callback must be registered to receive the response.")
    }

    /**
     * Updates a checklist category item order.
     *
     * @param checklistCategory the checklist category.
     */
    fun orderChecklistCategoryItems(checklistCategory: PWChecklistCategory) {
        PWChecklistService.orderChecklistCategoryItems(checklistCategory)
    }

    /**
     * Requests a citation list.
     *
     * @param citationList identifies the citation list to retrieve.
     * @param callback receives the citation list response.
     * @throws PWExceptionProjectCallbackNotFound when the callback is null.
     */
    @Throws(PWExceptionProjectCallbackNotFound::class)
    fun requestCitationList(citationList: String, callback: PWCitationListCallback?) {
        // The citation methods with a callback throw PWExceptionProjectCallbackNotFound, not the
        // checklist exception, and delegate to PWCitationService.
        callback?.let {
            PWCitationService.requestCitationList(citationList, callback)
        } ?: throw PWExceptionProjectCallbackNotFound("PWCitationListCallback not found.",
                "PWCitationListCallback not found. Callback must be registered to receive the response.")
    }

    /**
     * Requests a citation list.
     *
     * @param citationList identifies the citation list to retrieve.
     */
    fun requestCitationList(citationList: String) {
        PWCitationService.requestCitationList(citationList)
    }

    /**
     * The following method is responsible for adding a citation to a project.
     *
     * @param addCitationToProject the request for adding a new citation to the project.
     * @param callback receives the citation addition response.
     * @throws PWExceptionProjectCallbackNotFound when the callback is null.
     */
    @Throws(PWExceptionProjectCallbackNotFound::class)
    fun addCitationToProject(addCitationToProject: PWAddCitationToProject, callback: PWAddCitationToProjectCallback?) {
        callback?.let {
            // A null callback throws before the citation is added.
            PWCitationService.addCitationToProject(addCitationToProject, callback)
        } ?: throw PWExceptionProjectCallbackNotFound("PWAddCitationToProjectCallback not found.",
                "PWAddCitationToProjectCallback not found. Callback must be registered to receive the response.")
    }

    /**
     * The following method is responsible for adding a citation to a project.
     *
     * @param addCitationToProject the request for adding a new citation to the project.
     */
    fun addCitationToProject(addCitationToProject: PWAddCitationToProject) {
        PWCitationService.addCitationToProject(addCitationToProject)
    }

    /**
     * The following method is responsible for deleting citation(s).
     *
     * @param citationListId contains list of a citation ids to delete
     * @param callback receives the response from deleting citation(s).
     * @throws PWExceptionProjectCallbackNotFound when the callback is null.
     */
    @Throws(PWExceptionProjectCallbackNotFound::class)
    fun deleteCitationListItem(citationListId: List<String>, callback: PWDeleteCitationsCallBack?) {
        callback?.let {
            // This forwards to PWCitationService.deleteCitations with the id list as given. A null
            // callback throws before any citation is deleted.
            PWCitationService.deleteCitations(citationListId, callback)
        } ?: throw PWExceptionProjectCallbackNotFound("PWCitationListDeleteCallBack not found.",
                "PWCitationListDeleteCallBack not found. Callback must be registered to receive the response.")
    }

    /**
     * The following method is responsible for deleting citation(s).
     *
     * @param citationListId contains list of a citation ids to delete
     */
    fun deleteCitationListItem(citationListId: List<String>) {
        // The id list is passed through unchanged. This overload never throws.
        PWCitationService.deleteCitations(citationListId)
    }

    /**
     * The following method is responsible for fetching a citation.
     *
     * @param citationId the unique identifier of the citation to fetch.
     * @param callback the response when requesting a citation.
     */
    fun fetchCitation(citationId: String, callback: PWSingleCitationCallback) {
        // The callback is non-null in the signature, so no runtime check or exception is needed
        // here. A null passed from Java fails Kotlin's parameter null check before this line runs.
        PWCitationService.fetchCitation(citationId, callback)
    }

    /**
     * The following method is responsible for fetching a citation.
     *
     * @param citationId the unique identifier of the citation to fetch.
     */
    fun fetchCitation(citationId: String) {
        // This has no callback and no check, and it goes through the same service method name as
        // the overload above.
        PWCitationService.fetchCitation(citationId)
    }
}
