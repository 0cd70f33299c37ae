/*
 * Sends project checklist requests through one Retrofit service of type ApiChecklist and reports
 * each outcome through the matching per-operation callback adapter in ChecklistCallbacks. The
 * controller is a lazily created singleton whose constructor builds the service once, with an
 * interceptor that asks the callback stored by init for a token on every request. Each request
 * method has the same shape: when isAuthorized it enqueues the call asynchronously and logs,
 * otherwise it reports 401 through ChecklistCallbacks.handleError without touching the network.
 * Any exception thrown while building or enqueuing is caught and reported as -999.
 */
package com.melvivik.writer.lib.projects.net.checklist

import com.melvivik.writer.lib.core.model.PWEnvironment
import com.melvivik.writer.lib.core.net.ApiControllerBase
import com.melvivik.writer.lib.core.net.ApiEndpoints
import com.melvivik.writer.lib.core.net.PWRequestInterceptor
import com.melvivik.writer.lib.core.tool.callback.PWAuthorizationCallBack
import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager
import com.melvivik.writer.lib.projects.model.checklist.PWAddChecklistCategoryItemRequest
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory
import com.melvivik.writer.lib.projects.model.checklist.PWDeleteChecklistCategoryItemRequest
import com.melvivik.writer.lib.projects.model.checklist.PWUpdateChecklistCategoryItemCompleteRequest
import com.melvivik.writer.lib.projects.model.checklist.PWUpdateChecklistCategoryItemRequest
import com.melvivik.writer.lib.projects.model.checklist.PWUpdateChecklistCategoryItemVisibilityRequest
import com.melvivik.writer.lib.projects.model.checklist.PWUpdateChecklistCategoryName
import com.melvivik.writer.lib.projects.tool.callback.checklist.ChecklistCallbacks
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWAddChecklistCategoryItemCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWDeleteChecklistCategoryItemCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWOrderChecklistCategoryItemsCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWRequestChecklistCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWUpdateChecklistCategoryCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWUpdateChecklistCategoryItemCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWUpdateChecklistCategoryItemCompleteCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWUpdateChecklistCategoryItemVisibilityCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWUpdateChecklistCategoryNameCallback

import java.util.ArrayList

/**
 * The constructor is private, so getInstance is the only way to obtain the controller, and the
 * init block below runs only when that instance is first created.
 */
class ApiChecklistController private constructor() : ApiControllerBase() {

    companion object {
        /**
         * Holds the single controller; it stays null until the first getInstance call.
         */
        private var instance: ApiChecklistController? = null
        fun getInstance(): ApiChecklistController {
            if (instance == null) {
                instance = ApiChecklistController()
            }

            // Kotlin cannot smart-cast a mutable property, so the elvis operator supplies the
            // non-null return type. Right after the assignment above the fallback recursion does
            // not run in a single thread.
            return instance ?: getInstance()
        }
    }

    /**
     * This stays null if building the service throws in the init block. Every request then fails
     * at api!!, and the surrounding catch reports that failure as -999.
     */
    private var api: ApiChecklist? = null

    init {

        if (api == null) {
            try {
                // The Retrofit instance is built with the base class's gson and with this
                // listener, which the interceptor calls for header values on each request.
                api = getRetrofitInstance(gson,
                        object: PWRequestInterceptor.RequestInterceptorListener {
                            override fun getAuthorizationToken(): String? {

                                // The token is read from the callback passed to init, and the !!
                                // throws if init has not stored one while isAuthorized is true.
                                // When not authorized, an empty string is returned instead.
                                return if (isAuthorized) authorizationCallback!!.getToken() else ""

                            }

                            override fun getContentType(): String? { return null }

                        })
                        .create(ApiChecklist::class.java)

                PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.PROJECT, "Checklist Service Initialized")

            } catch (exception: Exception) {
                // The exception is swallowed here, so construction always completes and the
                // failure appears only in the log and as -999 on later requests.
                PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.PROJECT, "Generic Error Occurred")
            }

        }
    }

    /**
     * Read from ApiEndpoints, the same shared object whose environment init overwrites.
     */
    override fun getBaseUrl(): String {
        return ApiEndpoints.baseUrlProject
    }

    /**
     * The environment is written to the shared ApiEndpoints rather than kept on this controller.
     * The stored callback is what the interceptor and isAuthorized-gated branches depend on, so
     * call this before any request.
     */
    fun init(environment: PWEnvironment, authorizationCallBack: PWAuthorizationCallBack) {
        ApiEndpoints.environment = environment
        authorizationCallback = authorizationCallBack
    }

    /**
     * The callback may be null; it is still handed to the adapter and to handleError, which
     * receive it as nullable.
     */
    fun requestChecklist(projectId: String,
                         callback: PWRequestChecklistCallback? = null) {

        try {
            if (isAuthorized) {
                // Enqueue returns at once and the response reaches the callback later through the
                // adapter. This method itself never returns a result.
                api!!.requestChecklist(projectId).enqueue(ChecklistCallbacks.RequestChecklistCallback(callback))

                // Logging comes after enqueue, so a throw from api!! or enqueue skips this line
                // and goes straight to the catch.
                PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.PROJECT, "Request Project Checklist")

            } else {
                // The first number identifies the operation, from -19 to -26 and -55 for a rename,
                // and each method keeps its own pair. 401 is reported without any network call when unauthorized.
                // -999 is reported when building or enqueuing the call throws.
                ChecklistCallbacks.handleError(callback, -19, -2, 401)
            }

        } catch (exception: Exception) {
            ChecklistCallbacks.handleError(callback, -19, -2, -999)
        }

    }

    /**
     * The request object is handed to the service unchanged as the add payload.
     */
    fun addChecklistCategoryItem(addChecklistCategoryItemRequest: PWAddChecklistCategoryItemRequest,
                                 callback: PWAddChecklistCategoryItemCallback? = null) {

        try {
            if (isAuthorized) {
                api!!.addChecklistCategoryItem(addChecklistCategoryItemRequest)
                        .enqueue(ChecklistCallbacks.AddChecklistCategoryItemCallback(callback))

                PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.PROJECT, "Add Checklist Category Item Request")

            } else {
                ChecklistCallbacks.handleError(callback, -20, -2, 401)
            }

        } catch (exception: Exception) {
            ChecklistCallbacks.handleError(callback, -20, -2, -999)
        }

    }

    fun updateChecklistCategoryItem(updateChecklistCategoryItemRequest: PWUpdateChecklistCategoryItemRequest,
                                    callback: PWUpdateChecklistCategoryItemCallback? = null) {

        try {
            if (isAuthorized) {
                api!!.updateChecklistCategoryItem(updateChecklistCategoryItemRequest)
                        .enqueue(ChecklistCallbacks.UpdateChecklistCategoryItemCallback(callback))

                PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.PROJECT, "Update Checklist Category Item Request")

            } else {
                ChecklistCallbacks.handleError(callback, -21, -2, 401)
            }

        } catch (exception: Exception) {
            ChecklistCallbacks.handleError(callback, -21, -2, -999)
        }

    }

    /**
     * Only userId and itemUid are taken from the request object and passed to the service as
     * separate arguments.
     */
    fun deleteChecklistCategoryItem(deleteChecklistCategoryItemRequest: PWDeleteChecklistCategoryItemRequest,
                                    callback: PWDeleteChecklistCategoryItemCallback? = null) {

        try {
            if (isAuthorized) {
                api!!.deleteChecklistCategoryItem(deleteChecklistCategoryItemRequest.userId, deleteChecklistCategoryItemRequest.itemUid)
                        .enqueue(ChecklistCallbacks.DeleteChecklistCategoryItemCallback(callback))

                PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.PROJECT, "Delete Checklist Category Item Request")

            } else {
                ChecklistCallbacks.handleError(callback, -22, -2, 401)
            }

        } catch (exception: Exception) {
            ChecklistCallbacks.handleError(callback, -22, -2, -999)
        }

    }

    /**
     * This batch delete reuses the single-item adapter, the code -22, and the log text of
     * deleteChecklistCategoryItem, so its callbacks and codes match that method exactly.
     */
    fun deleteChecklistCategoryItems(deleteChecklistCategoryItemRequests: List<PWDeleteChecklistCategoryItemRequest>,
                                     callback: PWDeleteChecklistCategoryItemCallback? = null) {

        try {
            if (isAuthorized) {
                // The whole list is sent in one call, so the callback fires once for the batch
                // rather than once per item.
                api!!.deleteChecklistCategoryItems(deleteChecklistCategoryItemRequests)
                        .enqueue(ChecklistCallbacks.DeleteChecklistCategoryItemCallback(callback))

                PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.PROJECT, "Delete Checklist Category Item Request")

            } else {
                ChecklistCallbacks.handleError(callback, -22, -2, 401)
            }

        } catch (exception: Exception) {
            ChecklistCallbacks.handleError(callback, -22, -2, -999)
        }

    }

    /**
     * Only the ordered item uids are sent, not the category object itself.
     */
    fun orderChecklistCategoryItems(checklistCategory: PWChecklistCategory,
                                    callback: PWOrderChecklistCategoryItemsCallback? = null) {

        try {
            if (isAuthorized) {

                // The uid list is built inside the try block, so a null categoryItems throwing
                // here is reported through handleError with -25 and -999.
                val itemUids = collectItemUids(checklistCategory)

                api!!.orderChecklistCategoryItems(itemUids)
                        .enqueue(ChecklistCallbacks.OrderChecklistCategoryItemsCallback(callback))

                PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.PROJECT, "Order Checklist Category Items Request")

            } else {
                ChecklistCallbacks.handleError(callback, -25, -2, 401)
            }

        } catch (exception: Exception) {
            ChecklistCallbacks.handleError(callback, -25, -2, -999)
        }

    }

    /**
     * The whole category object is passed to the service, unlike the item methods, which send
     * request objects.
     */
    fun updateChecklistCategory(checklistCategoryToUpdate: PWChecklistCategory,
                                callback: PWUpdateChecklistCategoryCallback? = null) {

        try {
            if (isAuthorized) {

                api!!.updateChecklistCategory(checklistCategoryToUpdate)
                        .enqueue(ChecklistCallbacks.UpdateChecklistCategoryCallback(callback))

                PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.PROJECT, "Update Checklist Category Request")

            } else {
                ChecklistCallbacks.handleError(callback, -26, -2, 401)
            }

        } catch (exception: Exception) {
            ChecklistCallbacks.handleError(callback, -26, -2, -999)
        }

    }

    /**
     * Sends the visibility request unchanged and uses operation code -23.
     */
    fun updateChecklistCategoryItemVisibility(checklistCategoryItemVisibilityRequest: PWUpdateChecklistCategoryItemVisibilityRequest,
                                              callback: PWUpdateChecklistCategoryItemVisibilityCallback? = null) {

        try {
            if (isAuthorized) {
                api!!.updateChecklistCategoryItemVisibility(checklistCategoryItemVisibilityRequest)
                        .enqueue(ChecklistCallbacks.UpdateChecklistCategoryItemVisibilityCallback(callback))

                PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.PROJECT, "Update Checklist Category Item Visibility Request")

            } else {
                ChecklistCallbacks.handleError(callback, -23, -2, 401)
            }

        } catch (exception: Exception) {
            ChecklistCallbacks.handleError(callback, -23, -2, -999)
        }

    }

    /**
     * Sends the completion request unchanged and uses operation code -24.
     */
    fun updateChecklistCategoryItemComplete(checklistCategoryItemCompleteRequest: PWUpdateChecklistCategoryItemCompleteRequest,
                                            callback: PWUpdateChecklistCategoryItemCompleteCallback? = null) {

        try {
            if (isAuthorized) {
                api!!.updateChecklistCategoryItemComplete(checklistCategoryItemCompleteRequest)
                        .enqueue(ChecklistCallbacks.UpdateChecklistCategoryItemCompleteCallback(callback))

                PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.PROJECT, "Update Checklist Category Item Complete Request")

            } else {
                ChecklistCallbacks.handleError(callback, -24, -2, 401)
            }

        } catch (exception: Exception) {
            ChecklistCallbacks.handleError(callback, -24, -2, -999)
        }

    }

    /**
     * Unlike the other request methods, this one logs nothing on success, so a rename leaves no
     * debug line.
     */
    fun updateChecklistCategoryName(updateChecklistCategoryName: PWUpdateChecklistCategoryName,
                                    callback: PWUpdateChecklistCategoryNameCallback? = null) {

        try {
            if (isAuthorized) {

                api!!.updateChecklistCategoryName(updateChecklistCategoryName)
                        .enqueue(ChecklistCallbacks.UpdateChecklistCategoryNameCallback(callback))

            } else {
                // The rename uses operation code -55, which lies outside the -19 to -26 range of
                // the other methods.
                ChecklistCallbacks.handleError(callback, -55, -2, 401)
            }

        } catch (exception: Exception) {
            ChecklistCallbacks.handleError(callback, -55, -2, -999)
        }

    }

    /**
     * The order sent follows categoryItems, and items whose itemUid is null or that are marked
     * deleted are skipped. For items with uids a, null, c, the list sent is ["a", "c"]. An empty
     * category sends an empty list. A null categoryItems throws, and the caller's catch reports
     * code -999.
     */
    private fun collectItemUids(category: PWChecklistCategory): List<String> {

        // An ArrayList keeps insertion order, so the uids come out in the same order as
        // categoryItems.
        val checklistCategoryItemUids = ArrayList<String>()

        // The !! throws a NullPointerException when categoryItems is null. The exception
        // propagates to orderChecklistCategoryItems rather than being handled here.
        for (item in category.categoryItems!!) {
            // Both conditions must hold for an item to count. A deleted item that still has a uid
            // is dropped, and so is a live item whose uid is null.
            if (item.itemUid != null && !item.itemIsDeleted) {
                // The !! repeats the null check from the line above because itemUid is a property
                // that Kotlin cannot smart-cast.
                checklistCategoryItemUids.add(item.itemUid!!)
            }
        }

        return checklistCategoryItemUids

    }

}
