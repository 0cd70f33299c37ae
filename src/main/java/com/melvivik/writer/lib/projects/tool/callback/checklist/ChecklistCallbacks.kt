/*
 * Turns Retrofit responses for checklist operations into listener calls or event-bus posts. Each
 * nested class wraps one optional listener. On a successful response it reads the body into a
 * string and parses it, with Gson or, for the whole checklist, with ProjectCommon. It then hands
 * the wrapped result to the listener once and drops the listener; when no listener is left, it
 * posts the same result on BusManager. Every other path goes through the shared handleError with
 * an error type fixed per class: a rejected status, an unreadable or null parse, or a transport
 * failure. handleError picks the listener method by interface type, or posts the error globally
 * when there is no listener.
 */
package com.melvivik.writer.lib.projects.tool.callback.checklist

import com.google.gson.GsonBuilder
import com.melvivik.writer.lib.core.model.PWBaseResponse
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager
import com.melvivik.writer.lib.core.util.bl.BlCommon
import com.melvivik.writer.lib.projects.citationmap.ProjectCommon
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategoryItem
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse.AddChecklistCategoryItemResponse
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse.DeleteChecklistCategoryItemResponse
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse.OrderChecklistCategoryItemsResponse
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse.RequestChecklistResponse
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse.UpdateChecklistCategoryItemCompleteResponse
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse.UpdateChecklistCategoryItemResponse
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse.UpdateChecklistCategoryItemVisibilityResponse
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse.UpdateChecklistCategoryNameResponse
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse.UpdateChecklistCategoryResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds no state of its own. Each wrapper instance carries its own listener field, which is
 * cleared after its first success. A wrapper reused for a second call therefore sends that second
 * result to the bus rather than to the listener.
 */
object ChecklistCallbacks {

    /**
     * Parses the body as the created PWChecklistCategoryItem rather than the generic
     * PWBaseResponse. It accepts any status Retrofit counts as successful (2xx), so a 201 reply
     * also takes the parse path.
     */
    class AddChecklistCategoryItemCallback internal constructor(
        private var addItemCallback: PWAddChecklistCategoryItemCallback?) : Callback<ResponseBody> {
        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            // The stream read and the parse both sit inside the try. A missing body (where the !!
            // throws) or malformed JSON therefore ends in handleError with this response's status
            // code instead of escaping onResponse.
            if (response.isSuccessful) {
                try {
                    val inputStream = response.body()!!.byteStream()
                    val jsonString = BlCommon.readInputStream(inputStream)
                    // Gson's fromJson returns null for an empty string, so an empty 2xx body
                    // reaches the else branch below rather than the catch.
                    val checklistCategoryItem = GsonBuilder().setLenient().serializeNulls().create().fromJson(jsonString, PWChecklistCategoryItem::class.java)
                    if(checklistCategoryItem != null) {
                        if(addItemCallback != null) {
                            addItemCallback?.onAddChecklistCategoryItemSuccess(AddChecklistCategoryItemResponse(checklistCategoryItem))
                            // Clearing the listener makes delivery one-shot for this instance.
                            // Error paths do not clear it, so an instance that failed first can
                            // still reach the same listener later.
                            addItemCallback = null
                        } else {
                            BusManager.post(AddChecklistCategoryItemResponse(checklistCategoryItem))
                        }
                        val message = "Add Checklist Category Item Success"
                        PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.PROJECT, message)
                    } else {
                        // The status passed here is a 2xx code, because this branch only runs
                        // after isSuccessful; for example a 200 reply with an empty body yields
                        // handleError(listener, -20, -1, 200).
                        handleError(addItemCallback,-20,-1,response.code())
                    }
                } catch(e:Exception) {
                    handleError(addItemCallback,-20,-1,response.code())
                }
            }
            else {
                // A rejected status travels through as the error code. For example, a 404 reply
                // becomes handleError(listener, -20, -1, 404), while the type -20 is the same on
                // every path of this class.
                handleError(addItemCallback,-20,-1,response.code())
            }
        }

        override fun onFailure(
            call: Call<ResponseBody>,
            throwable: Throwable) {
            // There is no HTTP status on a transport failure, so the fixed code -999 is passed
            // with category -2. The response paths above use category -1 instead.
            handleError(addItemCallback, -20, -2, -999)
        }
    }

    /**
     * Error type -22 is used on every path of this class. Unlike Add, the status must be exactly
     * 200.
     */
    class DeleteChecklistCategoryItemCallback internal constructor(private var deleteItemCallback: PWDeleteChecklistCategoryItemCallback?) : Callback<ResponseBody> {
        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            // A 204 or any other non-200 2xx makes isSuccessful true but fails the second check,
            // so handleError receives that code, e.g. handleError(listener, -22, -1, 204).
            if (response.isSuccessful && response.code() == 200) {
                val inputStream = response.body()!!.byteStream()
                val jsonString = BlCommon.readInputStream(inputStream)
                // The inline try turns any Gson exception into null. Malformed JSON and an empty
                // body therefore both take the same error branch as a null parse.
                val checklistUpdateItemResponse = try { GsonBuilder().setLenient().serializeNulls().create().fromJson(jsonString, PWBaseResponse::class.java) } catch(e:Exception) { null }
                if (checklistUpdateItemResponse != null) {
                    if(deleteItemCallback != null) {
                        // The status code travels with the parsed base response. On this path it
                        // is always 200, because of the check above.
                        deleteItemCallback!!.onDeleteChecklistCategoryItemSuccess(DeleteChecklistCategoryItemResponse(checklistUpdateItemResponse, response.code()))
                        deleteItemCallback = null
                    }
                    else {
                        BusManager.post(DeleteChecklistCategoryItemResponse(checklistUpdateItemResponse, response.code()))
                    }
                    val message = "Delete Checklist Category Item Success"
                    PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.PROJECT, message)

                }
                else {
                    handleError(deleteItemCallback,-22,-1,response.code())
                }
            }
            else {
                handleError(deleteItemCallback, -22, -1, response.code())
            }
        }

        override fun onFailure(
            call: Call<ResponseBody>,
            throwable: Throwable) {
            // Transport failure: category -2 and code -999, the same pattern every class here uses
            // in onFailure.
            handleError(deleteItemCallback, -22, -2, -999)
        }
    }

    /**
     * Error type -21 is used on every path of this class. Like Delete, it accepts only status 200.
     */
    class UpdateChecklistCategoryItemCallback internal constructor(private var updateItemCallback: PWUpdateChecklistCategoryItemCallback?) : Callback<ResponseBody> {
        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            if (response.isSuccessful && response.code() == 200) {
                val inputStream = response.body()!!.byteStream()
                val jsonString = BlCommon.readInputStream(inputStream)
                try {
                    // The reply is parsed as the generic PWBaseResponse and wrapped together with
                    // the status code. That code is always 200 on this path.
                    val checklistUpdateItemResponse = GsonBuilder().setLenient().serializeNulls().create().fromJson(jsonString, PWBaseResponse::class.java)
                    if (checklistUpdateItemResponse != null) {
                        if(updateItemCallback != null) {
                            // The listener gets the wrapped response directly, while the bus
                            // receives an identical wrapper when the listener is null.
                            updateItemCallback!!.onUpdateChecklistCategoryItemSuccess(UpdateChecklistCategoryItemResponse(checklistUpdateItemResponse, response.code()))
                            updateItemCallback = null
                        }
                        else {
                            BusManager.post(UpdateChecklistCategoryItemResponse(checklistUpdateItemResponse, response.code()))
                        }
                        val message = "Update Checklist Category Item Success"
                        PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.PROJECT, message)
                    }
                    else {
                        handleError(updateItemCallback,-21,-1,response.code())
                    }
                } catch(e:Exception) {
                    // The catch covers the parse and the listener call both. An exception thrown
                    // from inside onUpdateChecklistCategoryItemSuccess is also reported through
                    // handleError, and in that case the listener has not yet been cleared.
                    handleError(updateItemCallback,-21,-1,response.code())
                }
            }
            else {
                handleError(updateItemCallback, -21, -1, response.code())
            }
        }

        override fun onFailure(
            call: Call<ResponseBody>,
            throwable: Throwable) {
            handleError(updateItemCallback, -21, -2, -999)
        }
    }

    /**
     * Error type -23 is used on every path of this class. Like Add, it accepts any 2xx status, and
     * the body read sits inside the try.
     */
    class UpdateChecklistCategoryItemVisibilityCallback internal constructor(
        private var updateItemVisibilityCallback: PWUpdateChecklistCategoryItemVisibilityCallback?) : Callback<ResponseBody> {
        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            if (response.isSuccessful) {
                try {
                    val inputStream = response.body()!!.byteStream()
                    val jsonString = BlCommon.readInputStream(inputStream)
                    val checklistVisibilityResponse = GsonBuilder().setLenient().serializeNulls().create().fromJson(jsonString, PWBaseResponse::class.java)
                    if (checklistVisibilityResponse != null) {
                        if(updateItemVisibilityCallback != null) {
                            updateItemVisibilityCallback!!.onUpdateChecklistCategoryItemVisibilitySuccess(UpdateChecklistCategoryItemVisibilityResponse(checklistVisibilityResponse, response.code()))
                            updateItemVisibilityCallback = null
                        }
                        else {
                            // Only reached when the wrapper was built without a listener or an
                            // earlier success already cleared it.
                            BusManager.post(UpdateChecklistCategoryItemVisibilityResponse(checklistVisibilityResponse, response.code()))
                        }
                        val message = "Update Checklist Category Item Visibility Success"
                        PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.PROJECT, message)
                    }
                    else {
                        handleError(updateItemVisibilityCallback,-23,-1,response.code())
                    }
                } catch(e:Exception) {
                    handleError(updateItemVisibilityCallback,-23,-1,response.code())
                }

            }
            else {
                handleError(updateItemVisibilityCallback, -23, -1, response.code())
            }
        }

        override fun onFailure(
            call: Call<ResponseBody>,
            throwable: Throwable) {
            handleError(updateItemVisibilityCallback, -23, -2, -999)
        }
    }

    /**
     * Error type -24 is used on every path of this class, and only status 200 is accepted, as in
     * Delete and Update.
     */
    class UpdateChecklistCategoryItemCompleteCallback internal constructor(
        private var updateItemCompleteCallback: PWUpdateChecklistCategoryItemCompleteCallback?) : Callback<ResponseBody> {
        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            if (response.isSuccessful && response.code() == 200) {
                val inputStream = response.body()!!.byteStream()
                val jsonString = BlCommon.readInputStream(inputStream)
                try {
                    val checklistCompleteResponse = GsonBuilder().setLenient().serializeNulls().create().fromJson(jsonString, PWBaseResponse::class.java)
                    if (checklistCompleteResponse != null) {
                        if(updateItemCompleteCallback != null) {
                            // The success call and the clearing step run in this order. If the
                            // listener throws, the catch below routes the exception to handleError
                            // with this same, still-set listener.
                            updateItemCompleteCallback!!.onUpdateChecklistCategoryItemCompleteSuccess(UpdateChecklistCategoryItemCompleteResponse(checklistCompleteResponse, response.code()))
                            updateItemCompleteCallback = null
                        }
                        else {
                            BusManager.post(UpdateChecklistCategoryItemCompleteResponse(checklistCompleteResponse, response.code()))
                        }
                        val message = "Update Checklist Category Item Complete Success"
                        PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.PROJECT, message)

                    }
                    else {
                        handleError(updateItemCompleteCallback,-24,-1,response.code())
                    }
                } catch(e:Exception) {
                    handleError(updateItemCompleteCallback,-24,-1,response.code())
                }
            }
            else {
                handleError(updateItemCompleteCallback, -24, -1, response.code())
            }
        }

        override fun onFailure(
            call: Call<ResponseBody>,
            throwable: Throwable) {
            handleError(updateItemCompleteCallback, -24, -2, -999)
        }
    }

    /**
     * Error type -25 is used on every path of this class. Any 2xx status is accepted, with the
     * read inside the try.
     */
    class OrderChecklistCategoryItemsCallback internal constructor(
        private var orderItemsCallback: PWOrderChecklistCategoryItemsCallback?) : Callback<ResponseBody> {
        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            if (response.isSuccessful) {
                try {
                    val inputStream = response.body()!!.byteStream()
                    val jsonString = BlCommon.readInputStream(inputStream)
                    val checklistOrderResponse = GsonBuilder().setLenient().serializeNulls().create().fromJson(jsonString, PWBaseResponse::class.java)
                    if (checklistOrderResponse != null) {
                        if(orderItemsCallback != null) {
                            // The reply is wrapped as OrderChecklistCategoryItemsResponse with the
                            // actual status. A 201, for instance, is passed through as 201 rather
                            // than rejected.
                            orderItemsCallback!!.onOrderChecklistCategoryItemsSuccess(OrderChecklistCategoryItemsResponse(checklistOrderResponse, response.code()))
                            orderItemsCallback = null
                        }
                        else {
                            BusManager.post(OrderChecklistCategoryItemsResponse(checklistOrderResponse, response.code()))
                        }
                        val message = "Order Checklist Category Items Success"
                        PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.PROJECT, message)
                    }
                    else {
                        handleError(orderItemsCallback,-25,-1,response.code())
                    }
                } catch(e:Exception) {
                    handleError(orderItemsCallback,-25,-1,response.code())
                }
            }
            else {
                handleError(orderItemsCallback, -25, -1, response.code())
            }
        }

        override fun onFailure(
            call: Call<ResponseBody>,
            throwable: Throwable) {
            handleError(orderItemsCallback, -25, -2, -999)
        }
    }

    /**
     * Error type -19 is used on every path of this class. The listener is stored through an init
     * block rather than a constructor property, which gives the same private mutable field the
     * other wrappers have.
     */
    class RequestChecklistCallback internal constructor(callback: PWRequestChecklistCallback?) : Callback<ResponseBody> {

        private var requestCallback: PWRequestChecklistCallback?

        init {
            this.requestCallback = callback
        }

        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            if (response.isSuccessful) {
                try {
                    // Reading and parsing are both inside the try, so a missing body or an
                    // exception from the parser goes to handleError with this response's status.
                    val inputStream = response.body()!!.byteStream()
                    val jsonString = BlCommon.readInputStream(inputStream)
                    // ProjectCommon.parseChecklistCategories builds the result directly from the
                    // JSON text. There is no null check after it, so its return value is delivered
                    // as is.
                    val checklistCategories = ProjectCommon.parseChecklistCategories(jsonString)
                    if (requestCallback != null) {
                        // The listener receives the parsed categories themselves, while the bus
                        // receives them wrapped in RequestChecklistResponse.
                        requestCallback!!.onRequestChecklistSuccess(checklistCategories)
                        requestCallback = null
                    } else {
                        BusManager.post(RequestChecklistResponse(checklistCategories))
                    }
                    val message = "Request Project Checklist Success"
                    PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.PROJECT, message)
                }  catch(e:Exception) {
                    handleError(requestCallback,-19,-1,response.code())
                }
            } else {
                handleError(requestCallback, -19, -1, response.code())
            }
        }

        override fun onFailure(
            call: Call<ResponseBody>,
            throwable: Throwable) {
            handleError(requestCallback, -19, -2, -999)
        }
    }

    /**
     * Error type -26 is used on every path of this class. As in Delete, only status 200 is
     * accepted.
     */
    class UpdateChecklistCategoryCallback internal constructor(
        private var updateCategoryCallback: PWUpdateChecklistCategoryCallback?) : Callback<ResponseBody> {
        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            if (response.isSuccessful && response.code() == 200) {
                val inputStream = response.body()!!.byteStream()
                val jsonString = BlCommon.readInputStream(inputStream)
                try {
                    val updateChecklistCategoryResponse = GsonBuilder().setLenient().serializeNulls().create().fromJson(jsonString, PWBaseResponse::class.java)
                    if (updateChecklistCategoryResponse != null) {
                        if(updateCategoryCallback != null) {
                            // The wrapper carries both the parsed base response and the status
                            // code, which is always 200 here.
                            updateCategoryCallback!!.onUpdateChecklistCategorySuccess(UpdateChecklistCategoryResponse(updateChecklistCategoryResponse, response.code()))
                            updateCategoryCallback = null
                        }
                        else {
                            BusManager.post(UpdateChecklistCategoryResponse(updateChecklistCategoryResponse, response.code()))
                        }
                        val message = "Update Checklist Category Item Success"
                        PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.PROJECT, message)
                    }
                    else {
                        handleError(updateCategoryCallback,-26,-1,response.code())
                    }
                } catch(e:Exception) {
                    handleError(updateCategoryCallback,-26,-1,response.code())
                }
            }
            else {
                handleError(updateCategoryCallback, -26, -1, response.code())
            }
        }

        override fun onFailure(
            call: Call<ResponseBody>,
            throwable: Throwable) {
            handleError(updateCategoryCallback, -26, -2, -999)
        }
    }

    /**
     * Unlike the others, the constructor is public and the listener is a public var. Outside code
     * can therefore read or replace the listener before the response arrives. Error type -55 is
     * used on every path.
     */
    class UpdateChecklistCategoryNameCallback(var callback: PWUpdateChecklistCategoryNameCallback?) : Callback<ResponseBody> {

        override fun onResponse(call: Call<ResponseBody>,
                       response: Response<ResponseBody>) {

            // A 201 reply fails this check and is reported as handleError(callback, -55, -1, 201).
            if (response.isSuccessful &&
                response.code() == 200) {
                val inputStream = response.body()!!.byteStream()
                val jsonString = BlCommon.readInputStream(inputStream)
                try {
                    val updateChecklistCategoryNameResponse = GsonBuilder().setLenient().serializeNulls().create().fromJson(jsonString, PWBaseResponse::class.java)
                    if (updateChecklistCategoryNameResponse != null) {
                        if(callback != null) {
                            callback!!.onUpdateChecklistCategoryNameSuccess(UpdateChecklistCategoryNameResponse(updateChecklistCategoryNameResponse, response.code()))
                            callback = null
                        }
                        else {
                            BusManager.post(UpdateChecklistCategoryNameResponse(updateChecklistCategoryNameResponse, response.code()))
                        }
                        val message = "Change checklist Category Name Success"
                        PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.PROJECT, message)

                    }
                    else {
                        // Reached when Gson returns null, for example for an empty body.
                        handleError(callback,-55,-1,response.code())
                    }
                } catch(e:Exception) {
                    handleError(callback,-55,-1,response.code())
                }
            }
            else {
                handleError(callback, -55, -1, response.code())
            }
        }

        override fun onFailure(call: Call<ResponseBody>,
                               t: Throwable) {
            // The failure also reports through the listener currently in the public property, so a
            // listener swapped in after construction gets this error.
            handleError(callback, -55, -2, -999)
        }
    }

    // Hands the error to the matching listener and logs it; without a listener the error is posted instead.
    fun handleError(callback: Any?,
                    errorType: Int,
                    errorCategory: Int,
                    errorCode: Int) {
        // The event is built once from the three numbers and shared by the listener call and the
        // log entry below.
        val errorEvent = ProjectCommon.createErrorEvent(errorType,errorCategory,errorCode)
        // Each wrapper passes its own listener field, so the interface type of that object decides
        // the branch, not the wrapper class that called in.
        if(callback != null) {
            // The checks run in this order and stop at the first match, so a listener implementing
            // several of these interfaces gets only one error call.
            if(callback is PWOrderChecklistCategoryItemsCallback) {
                callback.onOrderChecklistCategoryItemError(errorEvent)
            } else if(callback is PWUpdateChecklistCategoryItemVisibilityCallback) {
                callback.onUpdateChecklistCategoryItemVisibilityError(errorEvent)
            } else if(callback is PWUpdateChecklistCategoryItemCallback) {
                callback.onUpdateChecklistCategoryItemError(errorEvent)
            } else if(callback is PWUpdateChecklistCategoryItemCompleteCallback) {
                callback.onUpdateChecklistCategoryItemCompleteError(errorEvent)
            } else if(callback is PWAddChecklistCategoryItemCallback) {
                callback.onAddChecklistCategoryItemError(errorEvent)
            } else if(callback is PWRequestChecklistCallback) {
                callback.onRequestChecklistError(errorEvent)
            } else if(callback is PWUpdateChecklistCategoryCallback) {
                callback.onUpdateChecklistCategoryError(errorEvent)
            } else if (callback is PWUpdateChecklistCategoryNameCallback) {
                callback.onUpdateChecklistCategoryNameError(errorEvent)
            } else if (callback is PWDeleteChecklistCategoryItemCallback) {
                // A non-null object that matches none of these interfaces gets no call at all, yet
                // the event is still logged below.
                callback.onDeleteChecklistCategoryItemError(errorEvent)
            }
            // Logging happens only on the listener path. The else branch instead passes the raw
            // numbers to ProjectCommon.postError.
            ProjectCommon.logErrorEvent(errorEvent)
        } else {
            // Reached when the wrapper was created with a null listener, or when an earlier
            // success through the same wrapper already cleared it.
            ProjectCommon.postError(errorType,errorCategory,errorCode)
        }
    }

}
