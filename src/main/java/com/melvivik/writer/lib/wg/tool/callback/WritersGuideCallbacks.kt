/*
 * Turns Retrofit results from the Writers Guide service into outcomes for library callers, with
 * one Retrofit Callback class per request kind. Every class takes the same route: a transport
 * failure in onFailure and a non-successful HTTP status in onResponse both go to
 * WritersGuideErrorDispatcher, tagged with a code for that request kind. A success goes to the
 * caller's listener when one was given, or is posted on BusManager otherwise, never both. Each
 * outcome is then logged under the WRITERS_GUIDE module, except network failures of the suggestion
 * request. An instance holds only its listener and, for some requests, the id or term it echoes
 * back with the result.
 */
package com.melvivik.writer.lib.wg.tool.callback

import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager
import com.melvivik.writer.lib.wg.error.WritersGuideErrorDispatcher
import com.melvivik.writer.lib.wg.model.PWAsset
import com.melvivik.writer.lib.wg.model.PWAssetsResponse
import com.melvivik.writer.lib.wg.model.PWBookmarkResponse
import com.melvivik.writer.lib.wg.model.PWBookmarksResponse
import com.melvivik.writer.lib.wg.model.PWCoursesResponse
import com.melvivik.writer.lib.wg.model.PWGuideBaseResponse
import com.melvivik.writer.lib.wg.model.PWLesson
import com.melvivik.writer.lib.wg.model.PWSearchAssetsResponse
import com.melvivik.writer.lib.wg.model.PWSearchSuggestions
import com.melvivik.writer.lib.wg.model.PWSearchSuggestionsResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds no state or members of its own; it only groups the per-request callbacks, which are
 * internal so that only this module can build them.
 */
class WritersGuideCallbacks {

    /**
     * Completes a course-list request. The listener may be null, in which case a successful result
     * is posted on BusManager instead.
     */
    internal class CoursesCallback(private var requestCoursesCallback: PWRequestCoursesCallback?) :
        Callback<PWCoursesResponse> {

        /**
         * Retrofit calls this when no usable response arrives. That covers connection errors and
         * also exceptions thrown while building the request or converting the body, so a malformed
         * payload is also reported as "Can't Connect". The throwable is not passed on. The
         * dispatcher gets -43 for this request kind, -3 as every onFailure here passes, and -999
         * where other paths pass an HTTP status.
         */
        override fun onFailure(call: Call<PWCoursesResponse>, throwable: Throwable) {
            WritersGuideErrorDispatcher.INSTANCE.dispatchError(
                requestCoursesCallback,
                -43,
                -3,
                -999,
                "Can't Connect",
                "There is a problem with network connection. Please check your network connection."
            )

            PWLoggerManager.log(
                PWLogger.Level.ERROR, PWLogger.Module.WRITERS_GUIDE,
                "Writers Guide Request Fail-Network Issue"
            )
        }

        override fun onResponse(
            call: Call<PWCoursesResponse>,
            response: Response<PWCoursesResponse>
        ) {
            // A successful status with a null body, such as Retrofit yields for a 204, falls into
            // the error branch below rather than being delivered.
            val courseList = if (response.isSuccessful) response.body() else null

            if (courseList != null) {
                // Exactly one consumer receives the result: the listener when present, otherwise
                // any BusManager subscriber for PWCoursesResponse.
                if (requestCoursesCallback != null) {
                    // The listener is a mutable property, so Kotlin cannot smart-cast it after the
                    // null check and the safe call is still needed.
                    requestCoursesCallback?.onRequestCoursesSuccess(courseList)
                } else {
                    BusManager.post(courseList)
                }

                // Logging runs only after delivery returns, so an exception thrown by the listener
                // skips this success entry.
                PWLoggerManager.log(
                    PWLogger.Level.INFO, PWLogger.Module.WRITERS_GUIDE,
                    "Writers Guide Request Courses Success"
                )
            } else {
                // Both a non-2xx status and an empty success land here. For a 503 the dispatcher
                // gets -43, -1, 503, and for a bodiless 204 it gets -43, -1, 204.
                WritersGuideErrorDispatcher.INSTANCE.dispatchError(
                    requestCoursesCallback,
                    -43,
                    -1,
                    response.code(),
                    "Server Issue",
                    "There is a problem with service. Try again later."
                )

                PWLoggerManager.log(
                    PWLogger.Level.ERROR, PWLogger.Module.WRITERS_GUIDE,
                    "Writers Guide Request Fail-Server Issue"
                )
            }
        }
    }

    /**
     * Completes a request for one lesson's assets under code -44, with the same null-body and
     * delivery rules as CoursesCallback.
     */
    internal class AssetsForALessonCallback(private var requestAssetsCallback: PWRequestAssetsCallback?) :
        Callback<PWLesson> {

        override fun onFailure(call: Call<PWLesson>, throwable: Throwable) {
            WritersGuideErrorDispatcher.INSTANCE.dispatchError(
                requestAssetsCallback,
                -44,
                -3,
                -999,
                "Can't Connect",
                "There is a problem with network connection. Please check your network connection."
            )
            PWLoggerManager.log(
                PWLogger.Level.ERROR, PWLogger.Module.WRITERS_GUIDE,
                "Writers Guide Request Fail-Network Issue"
            )
        }

        override fun onResponse(call: Call<PWLesson>, response: Response<PWLesson>) {
            val lesson = if (response.isSuccessful) response.body() else null

            if (lesson != null) {
                if (requestAssetsCallback != null) {
                    // The listener receives the bare PWLesson, while the bus receives it wrapped
                    // in PWAssetsResponse, so the two consumers must expect different types.
                    requestAssetsCallback?.onRequestAssetsSuccess(lesson)
                } else {
                    BusManager.post(PWAssetsResponse(lesson))
                }
                PWLoggerManager.log(
                    PWLogger.Level.INFO, PWLogger.Module.WRITERS_GUIDE,
                    "Writers Guide Request Asset For A Lesson Success"
                )
            } else {
                WritersGuideErrorDispatcher.INSTANCE.dispatchError(
                    requestAssetsCallback,
                    -44,
                    -1,
                    response.code(),
                    "Server Issue",
                    "There is a problem with service. Try again later."
                )
                PWLoggerManager.log(
                    PWLogger.Level.ERROR, PWLogger.Module.WRITERS_GUIDE,
                    "Writers Guide Request Fail-Server Issue"
                )
            }
        }
    }

    /**
     * Completes a single-asset lookup under code -49, delivering the PWAsset itself to either the
     * listener or the bus.
     */
    internal class AssetsByIdCallback(private var requestAssetByIdCallback: PWRequestAssetByIdCallback?) :
        Callback<PWAsset> {

        override fun onFailure(call: Call<PWAsset>, throwable: Throwable) {
            WritersGuideErrorDispatcher.INSTANCE.dispatchError(
                requestAssetByIdCallback,
                -49,
                -3,
                -999,
                "Can't Connect",
                "There is a problem with network connection. Please check your network connection."
            )
            PWLoggerManager.log(
                PWLogger.Level.ERROR, PWLogger.Module.WRITERS_GUIDE,
                "Writers Guide Request Fail-Network Issue"
            )
        }

        override fun onResponse(call: Call<PWAsset>, response: Response<PWAsset>) {
            // As with courses and lessons, a successful but empty response is reported through the
            // error branch together with its status code.
            val asset = if (response.isSuccessful) response.body() else null

            if (asset != null) {
                if (requestAssetByIdCallback != null) {
                    requestAssetByIdCallback?.onRequestAssetByIdSuccess(asset)
                } else {
                    BusManager.post(asset)
                }

                PWLoggerManager.log(
                    PWLogger.Level.INFO, PWLogger.Module.WRITERS_GUIDE,
                    "Writers Guide Request Asset By Id Success"
                )
            } else {
                WritersGuideErrorDispatcher.INSTANCE.dispatchError(
                    requestAssetByIdCallback,
                    -49,
                    -1,
                    response.code(),
                    "Server Issue",
                    "There is a problem with service. Try again later."
                )
                PWLoggerManager.log(
                    PWLogger.Level.ERROR, PWLogger.Module.WRITERS_GUIDE,
                    "Writers Guide Request Fail-Server Issue"
                )
            }
        }
    }

    /**
     * Completes an asset search under code -45. Unlike the three callbacks above, a successful
     * status with no body is not an error here. A default-constructed PWSearchAssetsResponse is
     * delivered in its place, so a bodiless 204 reaches the consumer as a result.
     */
    internal class SearchAssetsCallback(private val searchAssetsCallback: PWSearchAssetsCallback?) :
        Callback<PWSearchAssetsResponse> {

        override fun onFailure(call: Call<PWSearchAssetsResponse>, throwable: Throwable) {
            WritersGuideErrorDispatcher.INSTANCE.dispatchError(
                searchAssetsCallback,
                -45,
                -3,
                -999,
                "Can't Connect",
                "There is a problem with network connection. Please check your network connection."
            )
            PWLoggerManager.log(
                PWLogger.Level.ERROR,
                PWLogger.Module.WRITERS_GUIDE,
                "Writers Guide Request Fail-Network Issue"
            )
        }

        override fun onResponse(
            call: Call<PWSearchAssetsResponse>,
            response: Response<PWSearchAssetsResponse>
        ) {
            if (response.isSuccessful) {
                if (searchAssetsCallback != null) {
                    // This listener is a val, so the null check above smart-casts it and no safe
                    // call is needed.
                    searchAssetsCallback.onSearchAssetsSuccess(
                        response.body() ?: PWSearchAssetsResponse()
                    )
                } else {
                    BusManager.post(response.body() ?: PWSearchAssetsResponse())
                }

                PWLoggerManager.log(
                    PWLogger.Level.INFO,
                    PWLogger.Module.WRITERS_GUIDE,
                    "Writers Guide Search Assets Request Success"
                )
            } else {
                // This four-argument form omits the title and message that the network-failure
                // path supplies. A 404, for example, arrives as -45, -1, 404.
                WritersGuideErrorDispatcher.INSTANCE.dispatchError(
                    searchAssetsCallback,
                    -45,
                    -1,
                    response.code()
                )

                PWLoggerManager.log(
                    PWLogger.Level.ERROR,
                    PWLogger.Module.WRITERS_GUIDE,
                    "Writers Guide Request Fail-Server Issue"
                )
            }
        }
    }

    /**
     * Completes a bookmark creation under code -47. The HTTP body is never read; the result is
     * built from the assetId captured at construction, so the caller must pass the same id it sent
     * in the request.
     */
    internal class AddBookmarkCallback(
        private val assetId: String,
        private val addBookmarkCallback: PWAddBookmarkCallback?
    ) : Callback<ResponseBody> {

        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            WritersGuideErrorDispatcher.INSTANCE.dispatchError(
                addBookmarkCallback,
                -47,
                -3,
                -999,
                "Can't Connect",
                "There is a problem with network connection. Please check your network connection."
            )

            PWLoggerManager.log(
                PWLogger.Level.ERROR,
                PWLogger.Module.WRITERS_GUIDE,
                "Writers Guide Bookmarks Create Fail-Network Issue"
            )
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            // Any 2xx counts as success, including one with an empty body, since nothing from the
            // body is used.
            if (response.isSuccessful) {
                if (addBookmarkCallback != null) {
                    // Builds PWBookmarkResponse from assetId alone, whereas RemoveBookmarkCallback
                    // also passes 2. Both post the same type to the bus.
                    addBookmarkCallback?.onAddBookmarkSuccess(PWBookmarkResponse(assetId))
                } else {
                    BusManager.post(PWBookmarkResponse(assetId))
                }

                PWLoggerManager.log(
                    PWLogger.Level.INFO,
                    PWLogger.Module.WRITERS_GUIDE,
                    "Writers Guide Bookmarks Create Success"
                )

            } else {
                // The failure is reported with the bare status code, e.g. -47, -1, 401 for a 401.
                WritersGuideErrorDispatcher.INSTANCE.dispatchError(
                    addBookmarkCallback,
                    -47,
                    -1,
                    response.code()
                )
                PWLoggerManager.log(
                    PWLogger.Level.ERROR,
                    PWLogger.Module.WRITERS_GUIDE,
                    "Writers Guide Bookmarks Create Fail-Server Issue"
                )
            }
        }
    }

    /**
     * Completes a bookmark removal under code -48. It mirrors AddBookmarkCallback except for the
     * extra value passed with the asset id and the log texts.
     */
    internal class RemoveBookmarkCallback(
        private val assetId: String,
        private val removeBookmarkCallback: PWRemoveBookmarkCallback?
    ) : Callback<ResponseBody> {

        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            WritersGuideErrorDispatcher.INSTANCE.dispatchError(
                removeBookmarkCallback,
                -48,
                -3,
                -999,
                "Can't Connect",
                "There is a problem with network connection. Please check your network connection."
            )

            PWLoggerManager.log(
                PWLogger.Level.ERROR,
                PWLogger.Module.WRITERS_GUIDE,
                "Writers Guide Bookmarks Remove Fail-Network Issue"
            )
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (response.isSuccessful) {
                if (removeBookmarkCallback != null) {
                    // The extra argument 2 is the only difference from the object
                    // AddBookmarkCallback builds; the listener and the bus receive the same
                    // values.
                    removeBookmarkCallback?.onRemoveBookmarkSuccess(
                        PWBookmarkResponse(
                            assetId,
                            2
                        )
                    )
                } else {
                    BusManager.post(
                        PWBookmarkResponse(assetId, 2)
                    )
                }

                PWLoggerManager.log(
                    PWLogger.Level.INFO,
                    PWLogger.Module.WRITERS_GUIDE,
                    "Writers Guide Bookmarks Remove Success"
                )
            } else {
                WritersGuideErrorDispatcher.INSTANCE.dispatchError(
                    removeBookmarkCallback,
                    -48,
                    -1,
                    response.code()
                )

                PWLoggerManager.log(
                    PWLogger.Level.ERROR,
                    PWLogger.Module.WRITERS_GUIDE,
                    "Writers Guide Bookmarks Remove Fail-Server Issue"
                )
            }
        }
    }

    /**
     * Completes a bookmark-list request under code -46. It pairs the returned PWGuideBaseResponse
     * with the userId captured at construction, so consumers learn whose list it is from that
     * value.
     */
    internal class RequestBookmarksCallback(
        private val userId: String,
        private val requestBookmarksCallback: PWRequestBookmarksCallback?
    ) : Callback<PWGuideBaseResponse?> {

        override fun onFailure(call: Call<PWGuideBaseResponse?>, throwable: Throwable) {
            WritersGuideErrorDispatcher.INSTANCE.dispatchError(
                requestBookmarksCallback,
                -46,
                -3,
                -999,
                "Can't Connect",
                "There is a problem with network connection. Please check your network connection."
            )

            PWLoggerManager.log(
                PWLogger.Level.ERROR,
                PWLogger.Module.WRITERS_GUIDE,
                "Writers Guide Request Bookmarks Fail-Network Issue"
            )
        }

        override fun onResponse(
            call: Call<PWGuideBaseResponse?>,
            response: Response<PWGuideBaseResponse?>
        ) {
            // A successful status with a null body yields a default-constructed
            // PWGuideBaseResponse rather than an error, so consumers still get a
            // PWBookmarksResponse for userId.
            if (response.isSuccessful) {
                if (requestBookmarksCallback != null) {
                    requestBookmarksCallback?.onRequestBookmarkSuccess(
                        PWBookmarksResponse(
                            userId,
                            response.body() ?: PWGuideBaseResponse()
                        )
                    )
                } else {
                    BusManager.post(
                        PWBookmarksResponse(userId, response.body() ?: PWGuideBaseResponse())
                    )
                }

                PWLoggerManager.log(
                    PWLogger.Level.INFO,
                    PWLogger.Module.WRITERS_GUIDE,
                    "Writers Guide Request Bookmarks Success"
                )
            } else {
                // Non-2xx statuses go here; a 500, for example, becomes -46, -1, 500.
                WritersGuideErrorDispatcher.INSTANCE.dispatchError(
                    requestBookmarksCallback,
                    -46,
                    -1,
                    response.code()
                )

                PWLoggerManager.log(
                    PWLogger.Level.ERROR,
                    PWLogger.Module.WRITERS_GUIDE,
                    "Writers Guide Bookmarks list Fail-Server Issue"
                )
            }
        }
    }

    /**
     * Completes a search-suggestion request under code -50. It tags the suggestions with the
     * searchTerm they were requested for, so a consumer can tell which term each result belongs
     * to.
     */
    internal class RequestSearchSuggestionsCallback(
        private val searchTerm: String,
        private val requestSuggestionCallback: PWSearchSuggestionsCallback?
    ) : Callback<PWSearchSuggestions?> {

        /**
         * Unlike every other onFailure in this file, this one writes no log entry; only the
         * dispatcher hears of the network failure.
         */
        override fun onFailure(call: Call<PWSearchSuggestions?>, throwable: Throwable) {
            WritersGuideErrorDispatcher.INSTANCE.dispatchError(
                requestSuggestionCallback,
                -50,
                -3,
                -999,
                "Can't Connect",
                "There is a problem with network connection. Please check your network connection."
            )
        }

        override fun onResponse(
            call: Call<PWSearchSuggestions?>,
            response: Response<PWSearchSuggestions?>
        ) {
            // As with the search and bookmark callbacks, a null body on success becomes a
            // default-constructed PWSearchSuggestions. The consumer therefore always gets a
            // PWSearchSuggestionsResponse carrying searchTerm.
            if (response.isSuccessful) {
                if (requestSuggestionCallback != null) {
                    requestSuggestionCallback?.onSearchSuggestionsSuccess(
                        PWSearchSuggestionsResponse(
                            searchTerm,
                            response.body() ?: PWSearchSuggestions()
                        )
                    )
                } else {
                    BusManager.post(
                        PWSearchSuggestionsResponse(
                            searchTerm,
                            response.body() ?: PWSearchSuggestions()
                        )
                    )
                }

                PWLoggerManager.log(
                    PWLogger.Level.INFO,
                    PWLogger.Module.WRITERS_GUIDE,
                    "Writers Guide Request Search Suggestions Success"
                )
            } else {
                // Failure codes follow the same pattern as the other non-success paths; a 500, for
                // example, becomes -50, -1, 500.
                WritersGuideErrorDispatcher.INSTANCE.dispatchError(
                    requestSuggestionCallback,
                    -50,
                    -1,
                    response.code()
                )

                PWLoggerManager.log(
                    PWLogger.Level.ERROR,
                    PWLogger.Module.WRITERS_GUIDE,
                    "Writers Guide Request Fail-Server Issue"
                )
            }
        }
    }
}
