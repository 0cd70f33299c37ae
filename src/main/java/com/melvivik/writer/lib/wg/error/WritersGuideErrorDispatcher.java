/*
 * Turns an error type, category and HTTP response code into a PWErrorEvent and delivers it to
 * whoever made the request. createErrorEvent first fills default text when the message or
 * description is missing, then lets known response codes override it, and hands the bookmark error
 * types -46, -47 and -48 to createBookmarkErrorEvent, which can override the text again.
 * dispatchError builds that event and calls the error method of the first callback interface the
 * callback object implements, or posts the event on BusManager when no callback is given. The
 * static dispatchError variant adds a bit mask that can blank the message or description before
 * this path starts.
 */
package com.melvivik.writer.lib.wg.error;

import com.melvivik.writer.lib.core.net.PWErrorEvent;
import com.melvivik.writer.lib.core.tool.eventbus.BusManager;
import com.melvivik.writer.lib.wg.tool.callback.PWAddBookmarkCallback;
import com.melvivik.writer.lib.wg.tool.callback.PWRemoveBookmarkCallback;
import com.melvivik.writer.lib.wg.tool.callback.PWRequestAssetByIdCallback;
import com.melvivik.writer.lib.wg.tool.callback.PWRequestAssetsCallback;
import com.melvivik.writer.lib.wg.tool.callback.PWRequestBookmarksCallback;
import com.melvivik.writer.lib.wg.tool.callback.PWRequestCoursesCallback;
import com.melvivik.writer.lib.wg.tool.callback.PWSearchAssetsCallback;
import com.melvivik.writer.lib.wg.tool.callback.PWSearchSuggestionsCallback;

/**
 * Responsible for creating a [PWErrorEvent] and dispatching an event either
 * by posting to [BusManager] or by calling specific callback method
 * based on the callback's type.
 */
public final class WritersGuideErrorDispatcher {

    /**
     * Single shared instance; the class keeps no fields, so calls do not affect one another.
     */
    public static final WritersGuideErrorDispatcher INSTANCE = new WritersGuideErrorDispatcher();

    private WritersGuideErrorDispatcher() {
    }

    /**
     * Bit 16 of defaultMask forces the message to null and bit 32 forces the description to null,
     * which makes createErrorEvent fall back to its default text. Example: mask 16 nulls only the
     * message, and because createErrorEvent replaces both strings when either is null, the
     * supplied description is discarded too; mask 0 passes both through unchanged.
     */
    public static void dispatchError(WritersGuideErrorDispatcher errorDispatcher, Object callback,
            int errorType, int errorCategory, int responseCode, String errorMessage,
            String errorDescription, int defaultMask, Object marker) {
        String str = errorMessage;
        String str2 = errorDescription;
        errorDispatcher.dispatchError(
                callback,
                errorType,
                errorCategory,
                responseCode,
                (defaultMask & 16) != 0 ? null : str,
                (defaultMask & 32) != 0 ? null : str2);
    }


    /**
     * Receives text that createErrorEvent has already adjusted for the response code; codes 503,
     * 409, 404 and 400 replace it with bookmark wording, and any other code keeps it as passed in.
     */
    private final PWErrorEvent createBookmarkErrorEvent(
            int errorType,
            int errorCategory,
            int responseCode,
            String errorMessage,
            String errorDescription
    ) {
        PWErrorEvent errorEvent = null;

        switch (responseCode) {
            case 503:
                errorMessage = "Service unavailable";
                errorDescription = "Failed connecting to bookmarks service";
                errorEvent = new PWErrorEvent(
                        errorType,
                        errorCategory,
                        responseCode,
                        errorMessage,
                        errorDescription
                );
                break;
            case 409:
                errorMessage = "Conflict!!";
                errorDescription = "The request could not be completed due to a conflict with the current state of the resource.";

                // Within a 409 conflict, type -47 and type -48 get more specific wording, while
                // -46 keeps the generic conflict text set just above.
                if (errorType == -47) {
                    errorMessage = "Asset already bookmarked";
                    errorDescription = "The requested asset is already bookmarked.";
                } else if (errorType == -48) {
                    errorMessage = "Asset not bookmarked";
                    errorDescription = "The requested asset has not been bookmarked.";
                }

                errorEvent = new PWErrorEvent(
                        errorType,
                        errorCategory,
                        responseCode,
                        errorMessage,
                        errorDescription
                );
                break;
            case 404:
                errorMessage = "Asset not found";
                errorDescription = "The requested asset cannot be found.";
                errorEvent = new PWErrorEvent(
                        errorType,
                        errorCategory,
                        responseCode,
                        errorMessage,
                        errorDescription
                );
                break;
            case 400:
                errorMessage = "Invalid asset";
                errorDescription = "The requested asset is invalid.";
                errorEvent = new PWErrorEvent(
                        errorType,
                        errorCategory,
                        responseCode,
                        errorMessage,
                        errorDescription
                );
                break;
            // Example: a bookmark error with code 401 lands here and keeps the "Unauthorized" text
            // chosen in createErrorEvent; a code 500 error keeps either the caller's text or the
            // defaults.
            default:
                errorEvent = new PWErrorEvent(
                        errorType,
                        errorCategory,
                        responseCode,
                        errorMessage,
                        errorDescription
                );
                break;
        }

        return errorEvent;
    }

    public final PWErrorEvent createErrorEvent(
            int errorType,
            int errorCategory,
            int responseCode,
            String errorMessage,
            String errorDescription
    ) {
        PWErrorEvent errorEvent = null;

        // Both strings are replaced when either one is null, so a message sent without a
        // description is dropped in favour of the defaults.
        if (errorMessage == null || errorDescription == null) {
            errorMessage = "An Error Occurred.";
            errorDescription = "An Error Occurred. Please try again later.";
        }

        // These response codes win over any caller-supplied text: code 401 with a custom message
        // still yields "Unauthorized". Codes other than these four leave the text unchanged.
        if (responseCode == 503) {
            errorMessage = "Service unavailable";
            errorDescription = "Failed connecting to writers guide service";
        } else if (responseCode == 409) {
            errorMessage = "Conflict!!";
            errorDescription = "The request could not be completed due to a conflict with the current state of the resource.";
        } else if (responseCode == 401) {
            errorMessage = "Unauthorized";
            errorDescription = "Unauthorized. Please login and try again.";
        } else if (responseCode == 404) {
            errorMessage = "Not Found";
            errorDescription = "Not Found. Please update your request and try again.";
        }

        // Bookmark types are routed to createBookmarkErrorEvent, so for them codes 503, 409 and
        // 404 end with bookmark wording instead of the general wording above, and code 400 gets
        // "Invalid asset", which the general checks never set.
        switch (errorType) {
            // bookmark related error types
            case -48:
            case -47:
            case -46:
                errorEvent = INSTANCE.createBookmarkErrorEvent(
                        errorType,
                        errorCategory,
                        responseCode,
                        errorMessage,
                        errorDescription
                );
                break;
            default:
                errorEvent = new PWErrorEvent(
                        errorType,
                        errorCategory,
                        responseCode,
                        errorMessage,
                        errorDescription
                );
                break;
        }


        return errorEvent;
    }


    /**
     * Passing null text means the event always carries default or response-code wording, never
     * caller text.
     */
    public final void dispatchError(Object callback, int errorType, int errorCategory, int responseCode) {
        dispatchError(callback, errorType, errorCategory, responseCode, null, null);
    }

    public final void dispatchError(
            Object callback,
            int errorType,
            int errorCategory,
            int responseCode,
            String errorMessage,
            String errorDescription
    ) {
        // The event is built before the callback check, so the callback path and the bus path
        // deliver identically built events.
        final PWErrorEvent errorEvent = INSTANCE.createErrorEvent(
                errorType,
                errorCategory,
                responseCode,
                errorMessage,
                errorDescription
        );
        // The instanceof checks run in a fixed order, and only the first matching interface is
        // notified when a callback implements several; a non-null callback that matches none of
        // them gets no call, and the event is not posted to the bus either. Only a null callback
        // leads to BusManager.post.
        if (callback != null) {
            if (callback instanceof PWRequestCoursesCallback) {
                final PWRequestCoursesCallback cb = (PWRequestCoursesCallback) callback;
                cb.onRequestCoursesError(errorEvent);
            } else if (callback instanceof PWRequestAssetsCallback) {
                final PWRequestAssetsCallback cb = (PWRequestAssetsCallback) callback;
                cb.onRequestAssetsError(errorEvent);
            } else if (callback instanceof PWAddBookmarkCallback) {
                final PWAddBookmarkCallback cb = (PWAddBookmarkCallback) callback;
                cb.onAddBookmarkError(errorEvent);
            } else if (callback instanceof PWRemoveBookmarkCallback) {
                final PWRemoveBookmarkCallback cb = (PWRemoveBookmarkCallback) callback;
                cb.onRemoveBookmarkError(errorEvent);
            } else if (callback instanceof PWRequestBookmarksCallback) {
                final PWRequestBookmarksCallback cb = (PWRequestBookmarksCallback) callback;
                cb.onRequestBookmarkError(errorEvent);
            } else if (callback instanceof PWRequestAssetByIdCallback) {
                final PWRequestAssetByIdCallback cb = (PWRequestAssetByIdCallback) callback;
                cb.onRequestAssetByIdError(errorEvent);
            } else if (callback instanceof PWSearchSuggestionsCallback) {
                final PWSearchSuggestionsCallback cb = (PWSearchSuggestionsCallback) callback;
                cb.onSearchSuggestionsError(errorEvent);
            } else if (callback instanceof PWSearchAssetsCallback) {
                ((PWSearchAssetsCallback) callback).onSearchAssetsError(errorEvent);
            }
        } else {
            //callback is null. so lets go with event bus communication by default
            BusManager.INSTANCE.post(errorEvent);
        }
    }
}
