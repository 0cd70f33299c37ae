package com.melvivik.writer.lib.projects.net.checklist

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
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWAddChecklistCategoryItemCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWDeleteChecklistCategoryItemCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWOrderChecklistCategoryItemsCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWRequestChecklistCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWUpdateChecklistCategoryCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWUpdateChecklistCategoryItemCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWUpdateChecklistCategoryItemCompleteCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWUpdateChecklistCategoryItemVisibilityCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWUpdateChecklistCategoryNameCallback
import com.melvivik.writer.lib.projects.tool.exception.PWExceptionChecklistCallbackNotFound

/**
 * Stateless facade over the checklist controller. Each method fetches the controller through
 * getInstance() on every call instead of keeping a reference. Every operation has two overloads:
 * one without a callback and one that requires a callback.
 */
object PWChecklistService {

    /**
     * Add a new checklist category item
     *
     * @param addChecklistCategoryItem PWAddChecklistCategoryItemRequest
     */
    fun addChecklistCategoryItem(addChecklistCategoryItem: PWAddChecklistCategoryItemRequest) {
        // Use this overload when the result is not needed. It forwards with no callback and never
        // throws the callback exception.
        ApiChecklistController.getInstance().addChecklistCategoryItem(addChecklistCategoryItem)
    }

    /**
     * Add a new checklist category item
     *
     * @param addChecklistCategoryItem PWAddChecklistCategoryItemRequest
     * @param callback PWAddChecklistCategoryItemCallback
     * @throws PWExceptionChecklistCallbackNotFound if callback is null
     */
    @Throws(PWExceptionChecklistCallbackNotFound::class)
    fun addChecklistCategoryItem(addChecklistCategoryItem: PWAddChecklistCategoryItemRequest, callback: PWAddChecklistCategoryItemCallback?) {
        // The check runs before the controller is reached, so a missing callback sends no request
        // at all. The parameter is nullable so that a Java caller passing null gets this exception
        // instead of the null-check failure Kotlin adds to non-null parameters. @Throws puts the
        // exception into the Java signature.
        if (callback == null)
            throw PWExceptionChecklistCallbackNotFound("PWAddChecklistCategoryItemCallback not found.", "PWAddChecklistCategoryItemCallback not found. Callback must be registered to receive the response.")

        ApiChecklistController.getInstance().addChecklistCategoryItem(addChecklistCategoryItem, callback)
    }

    /**
     * Delete a checklist category item
     *
     * @param deleteChecklistCategoryItemRequest Delete checklist category item request
     */
    fun deleteChecklistCategoryItem(deleteChecklistCategoryItemRequest: PWDeleteChecklistCategoryItemRequest) {
        ApiChecklistController.getInstance().deleteChecklistCategoryItem(deleteChecklistCategoryItemRequest)
    }

    /**
     * Delete a checklist category item
     *
     * @param deleteChecklistCategoryItemRequest Delete checklist category item request
     * @param callback PWDeleteChecklistCategoryItemCallback
     * @throws PWExceptionChecklistCallbackNotFound if callback is null
     */
    @Throws(PWExceptionChecklistCallbackNotFound::class)
    fun deleteChecklistCategoryItem(deleteChecklistCategoryItemRequest: PWDeleteChecklistCategoryItemRequest, callback: PWDeleteChecklistCategoryItemCallback?) {
        // Same rule as for adding: a null callback is rejected before any delete request is handed
        // on.
        if (callback == null)
            throw PWExceptionChecklistCallbackNotFound("PWDeleteChecklistCategoryItemCallback not found.", "PWDeleteChecklistCategoryItemCallback not found. Callback must be registered to receive the response.")

        ApiChecklistController.getInstance().deleteChecklistCategoryItem(deleteChecklistCategoryItemRequest, callback)
    }

    /**
     * Delete a list of PWDeleteChecklistCategoryItemRequest
     *
     * @param deleteChecklistCategoryItemRequests PWDeleteChecklistCategoryItemRequest list
     */
    fun deleteChecklistCategoryItems(deleteChecklistCategoryItemRequests: List<PWDeleteChecklistCategoryItemRequest>) {
        // The list is forwarded exactly as given. Nothing here checks it for emptiness or
        // duplicate requests.
        ApiChecklistController.getInstance().deleteChecklistCategoryItems(deleteChecklistCategoryItemRequests)
    }

    /**
     * Delete a list of PWDeleteChecklistCategoryItemRequest
     *
     * @param deleteChecklistCategoryItemRequests PWDeleteChecklistCategoryItemRequest list
     * @param callback PWDeleteChecklistCategoryItemCallback
     * @throws PWExceptionChecklistCallbackNotFound if callback is null
     */
    @Throws(PWExceptionChecklistCallbackNotFound::class)
    fun deleteChecklistCategoryItems(deleteChecklistCategoryItemRequests: List<PWDeleteChecklistCategoryItemRequest>, callback: PWDeleteChecklistCategoryItemCallback?) {
        // The batch uses the same callback type as a single delete. A null callback stops the
        // whole batch before any item is forwarded.
        if (callback == null)
            throw PWExceptionChecklistCallbackNotFound("PWDeleteChecklistCategoryItemCallback not found.", "PWDeleteChecklistCategoryItemCallback not found. Callback must be registered to receive the response.")

        ApiChecklistController.getInstance().deleteChecklistCategoryItems(deleteChecklistCategoryItemRequests, callback)
    }

    /**
     * Initialize checklist with environment and authorization callback
     *
     * @param environment PWEnvironment
     * @param authorizationCallBack PWAuthorizationCallBack
     */
    fun init(environment: PWEnvironment, authorizationCallBack: PWAuthorizationCallBack) {
        // Passes the environment and the authorization callback straight through. Nothing here
        // checks whether init has already run or runs before the other calls. The environment is
        // set before the controller is first created, since it builds its Retrofit then.
        ApiEndpoints.environment = environment
        ApiChecklistController.getInstance().init(environment, authorizationCallBack)
    }

    /**
     * Update the order of the PWChecklistCategoryItems in a PWChecklistCategory
     *
     * @param checklistCategory PWChecklistCategory
     */
    fun orderChecklistCategoryItems(checklistCategory: PWChecklistCategory) {
        // The whole category is forwarded, and no separate ordering argument is taken.
        ApiChecklistController.getInstance().orderChecklistCategoryItems(checklistCategory)
    }

    /**
     * Update the order of the PWChecklistCategoryItems in a PWChecklistCategory
     *
     * @param checklistCategory PWChecklistCategory
     * @param callback PWOrderChecklistCategoryItemsCallback
     * @throws PWExceptionChecklistCallbackNotFound if callback is null
     */
    @Throws(PWExceptionChecklistCallbackNotFound::class)
    fun orderChecklistCategoryItems(checklistCategory: PWChecklistCategory, callback: PWOrderChecklistCategoryItemsCallback?) {
        // A null callback is rejected before the reorder is forwarded.
        if (callback == null)
            throw PWExceptionChecklistCallbackNotFound("PWOrderChecklistCategoryItemsCallback not found.", "PWOrderChecklistCategoryItemsCallback not found. Callback must be registered to receive the response.")

        ApiChecklistController.getInstance().orderChecklistCategoryItems(checklistCategory, callback)
    }

    /**
     * Request the checklist of a project
     *
     * @param projectId String
     */
    fun requestChecklist(projectId: String) {
        // The project id is forwarded unchanged, with no blank or format check here.
        ApiChecklistController.getInstance().requestChecklist(projectId)
    }

    /**
     * Request the checklist of a project
     *
     * @param projectId String
     * @param callback PWRequestChecklistCallback
     * @throws PWExceptionChecklistCallbackNotFound if callback is null
     */
    @Throws(PWExceptionChecklistCallbackNotFound::class)
    fun requestChecklist(projectId: String, callback: PWRequestChecklistCallback?) {
        // A null callback is rejected before the checklist is requested, so nothing is fetched.
        if (callback == null)
            throw PWExceptionChecklistCallbackNotFound("PWRequestChecklistCallback not found.", "PWRequestChecklistCallback not found. Callback must be registered to receive the response.")

        ApiChecklistController.getInstance().requestChecklist(projectId, callback)
    }

    /**
     * Update an existing checklist category
     *
     * @param checklistCategoryToUpdate PWChecklistCategory
     */
    fun updateChecklistCategory(checklistCategoryToUpdate: PWChecklistCategory) {
        ApiChecklistController.getInstance().updateChecklistCategory(checklistCategoryToUpdate)
    }

    /**
     * Update an existing checklist category
     *
     * @param checklistCategoryToUpdate PWChecklistCategory
     * @param callback PWUpdateChecklistCategoryCallback
     * @throws PWExceptionChecklistCallbackNotFound if callback is null
     */
    @Throws(PWExceptionChecklistCallbackNotFound::class)
    fun updateChecklistCategory(checklistCategoryToUpdate: PWChecklistCategory, callback: PWUpdateChecklistCategoryCallback?) {
        // A null callback is rejected before the category update is forwarded.
        if (callback == null)
            throw PWExceptionChecklistCallbackNotFound("PWUpdateChecklistCategoryCallback not found.", "PWUpdateChecklistCategoryCallback not found. Callback must be registered to receive the response.")

        ApiChecklistController.getInstance().updateChecklistCategory(checklistCategoryToUpdate, callback)
    }

    /**
     * Update an existing checklist category item
     *
     * @param updateChecklistCategoryItem PWUpdateChecklistCategoryItemRequest
     */
    fun updateChecklistCategoryItem(updateChecklistCategoryItem: PWUpdateChecklistCategoryItemRequest) {
        ApiChecklistController.getInstance().updateChecklistCategoryItem(updateChecklistCategoryItem)
    }

    /**
     * Update an existing checklist category item
     *
     * @param updateChecklistCategoryItemRequest PWUpdateChecklistCategoryItemRequest
     * @param callback PWUpdateChecklistCategoryItemCallback
     * @throws PWExceptionChecklistCallbackNotFound if callback is null
     */
    @Throws(PWExceptionChecklistCallbackNotFound::class)
    fun updateChecklistCategoryItem(updateChecklistCategoryItemRequest: PWUpdateChecklistCategoryItemRequest, callback: PWUpdateChecklistCategoryItemCallback?) {
        // A null callback is rejected before the item update is forwarded.
        if (callback == null)
            throw PWExceptionChecklistCallbackNotFound("PWUpdateChecklistCategoryItemCallback not found.", "PWUpdateChecklistCategoryItemCallback not found. Callback must be registered to receive the response.")

        ApiChecklistController.getInstance().updateChecklistCategoryItem(updateChecklistCategoryItemRequest, callback)
    }

    /**
     * Update an existing checklist category item complete state
     *
     * @param checklistCategoryItemCompleteRequest PWUpdateChecklistCategoryItemCompleteRequest
     */
    fun updateChecklistCategoryItemComplete(checklistCategoryItemCompleteRequest: PWUpdateChecklistCategoryItemCompleteRequest) {
        ApiChecklistController.getInstance().updateChecklistCategoryItemComplete(checklistCategoryItemCompleteRequest)
    }

    /**
     * Update an existing checklist category item complete state
     *
     * @param checklistCategoryItemCompleteRequest PWUpdateChecklistCategoryItemCompleteRequest
     * @param callback PWUpdateChecklistCategoryItemCompleteCallback
     * @throws PWExceptionChecklistCallbackNotFound if callback is null
     */
    @Throws(PWExceptionChecklistCallbackNotFound::class)
    fun updateChecklistCategoryItemComplete(checklistCategoryItemCompleteRequest: PWUpdateChecklistCategoryItemCompleteRequest, callback: PWUpdateChecklistCategoryItemCompleteCallback?) {
        // A null callback is rejected before the complete-state change is forwarded.
        if (callback == null)
            throw PWExceptionChecklistCallbackNotFound("PWUpdateChecklistCategoryItemCompleteCallback not found.", "PWUpdateChecklistCategoryItemCompleteCallback not found. Callback must be registered to receive the response.")

        ApiChecklistController.getInstance().updateChecklistCategoryItemComplete(checklistCategoryItemCompleteRequest, callback)
    }

    /**
     * Update an existing checklist category item visibility state
     *
     * @param checklistCategoryItemVisibilityRequest PWUpdateChecklistCategoryItemVisibilityRequest
     */
    fun updateChecklistCategoryItemVisibility(checklistCategoryItemVisibilityRequest: PWUpdateChecklistCategoryItemVisibilityRequest) {
        ApiChecklistController.getInstance().updateChecklistCategoryItemVisibility(checklistCategoryItemVisibilityRequest)
    }

    /**
     * Update an existing checklist category item visibility state
     *
     * @param checklistCategoryItemVisibilityRequest PWUpdateChecklistCategoryItemVisibilityRequest
     * @param callback PWUpdateChecklistCategoryItemVisibilityCallback
     * @throws PWExceptionChecklistCallbackNotFound if callback is null
     */
    @Throws(PWExceptionChecklistCallbackNotFound::class)
    fun updateChecklistCategoryItemVisibility(checklistCategoryItemVisibilityRequest: PWUpdateChecklistCategoryItemVisibilityRequest, callback: PWUpdateChecklistCategoryItemVisibilityCallback?) {
        // A null callback is rejected before the visibility change is forwarded.
        if (callback == null)
            throw PWExceptionChecklistCallbackNotFound("PWUpdateChecklistCategoryItemVisibilityCallback not found.", "PWUpdateChecklistCategoryItemVisibilityCallback not found. Callback must be registered to receive the response.")

        ApiChecklistController.getInstance().updateChecklistCategoryItemVisibility(checklistCategoryItemVisibilityRequest, callback)
    }

    /**
     * Update an existing checklist category name
     *
     * @param updateChecklistCategoryName PWUpdateChecklistCategoryName
     */
    fun updateChecklistCategoryName(updateChecklistCategoryName: PWUpdateChecklistCategoryName) {
        // Forwards the rename request with no callback.
        ApiChecklistController.getInstance().updateChecklistCategoryName(updateChecklistCategoryName)
    }

    /**
     * Update an existing checklist category name
     *
     * @param updateChecklistCategoryName PWUpdateChecklistCategoryName
     * @param callback PWUpdateChecklistCategoryNameCallback
     * @throws PWExceptionChecklistCallbackNotFound if callback is null
     */
    @Throws(PWExceptionChecklistCallbackNotFound::class)
    fun updateChecklistCategoryName(updateChecklistCategoryName: PWUpdateChecklistCategoryName, callback: PWUpdateChecklistCategoryNameCallback? = null) {
        // The default of null never spares a caller the exception. A one-argument call resolves to
        // the overload above, because Kotlin prefers the candidate that needs no default values.
        // An explicit null still fails this check.
        if (callback == null)
            throw PWExceptionChecklistCallbackNotFound("PWUpdateChecklistCategoryCallback not found.", "PWUpdateChecklistCategoryCallback not found. Callback must be registered to receive the response.")

        ApiChecklistController.getInstance().updateChecklistCategoryName(updateChecklistCategoryName, callback)
    }
}
