/*
 * Builds citation PWErrorEvent objects whose message and description come from the error category
 * and the HTTP response code, and produces a Base64-encoded current time. One shared instance is
 * exposed, and the constructor is private.
 */
package com.melvivik.writer.lib.citation.parsing;

import com.melvivik.writer.lib.core.net.PWErrorEvent;
import com.melvivik.writer.lib.core.util.bl.BlCommon;

import java.io.UnsupportedEncodingException;

/**
 * Responsible for error helper methods like creating [PWErrorEvent],
 * creating a time-stamp etc
 */
public final class CitationErrorHelper {

    public static final CitationErrorHelper INSTANCE = new CitationErrorHelper();

    private CitationErrorHelper() {
    }

    public final PWErrorEvent createErrorEvent(
            int errorType,
            int errorCategory,
            int responseCode
    ) {

        String errorMessage = "An Error Occurred.";
        String errorDescription = "An Error Occurred. Please try again later.";

        // Category -2 replaces the generic text, but the response-code checks run afterwards and
        // take precedence: category -2 with code 404 ends with "Project Not Found.", while
        // category -2 with code 500 keeps "Request Failure.".
        if (errorCategory == -2) {
            errorMessage = "Request Failure.";
            errorDescription = "An invalid request. Please update your request and try again.";
        }

        // Only 409, 401 and 404 change the text here; any other code keeps whatever the default or
        // category step chose.
        if (responseCode == 409) {
            errorMessage = "Conflict!!";
            errorDescription = "The request could not be completed due to a conflict with the current state of the resource.";
        } else if (responseCode == 401) {
            errorMessage = "Unauthorized";
            errorDescription = "Unauthorized. Please login and try again.";
        } else if (responseCode == 404) {
            errorMessage = "Project Not Found.";
            errorDescription = "The requested resource is not available.";
        }

        return new PWErrorEvent(
                errorType,
                errorCategory,
                responseCode,
                errorMessage,
                errorDescription
        );
    }

    /**
     * The millisecond count is converted to its decimal digit string before encoding, so the
     * encoded value is the text form of the number, not its raw bytes; callers must handle the
     * declared UnsupportedEncodingException.
     */
    public final String getEncodedTimestamp() throws UnsupportedEncodingException {
        final long timestamp = System.currentTimeMillis();
        return BlCommon.INSTANCE.encodeToBase64(String.valueOf(timestamp));
    }
}
