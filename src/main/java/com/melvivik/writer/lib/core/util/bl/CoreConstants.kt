/*
 * Holds fixed user-facing error text as compile-time string constants, mostly in pairs: an
 * ERROR_MESSAGE_ headline and a longer ERROR_DESCRIPTION_ sentence for the same case. The pairs
 * are grouped by feature, such as citations, writer's guide, accounts, journals, advanced search
 * and bookmarks. There is no behaviour or state, so nothing depends on call order. Several groups
 * repeat identical text under different names, and each is its own constant, so editing one leaves
 * its twins as they were.
 */
package com.melvivik.writer.lib.core.util.bl

object CoreConstants {


    /**
     * These match the writer's guide server-issue and network-issue descriptions word for word.
     */
    const val ERROR_DESCRIPTION_GET_A_CITATION_FAIL_FAIL_SERVER_ISSUE = "There is a problem with service. Try again later."
    const val ERROR_DESCRIPTION_GET_A_CITATION_FAIL_FAIL_NETWORK_ISSUE = "There is a problem with network connection. Please check your network connection."

    /**
     * Headlines for the two citation failures above, in the same server-then-network order; both
     * texts recur in the writer's guide group.
     */
    const val ERROR_MESSAGE_GET_A_CITATION_FAIL_SERVER_ISSUE = "Server Issue"
    const val ERROR_MESSAGE_GET_A_CITATION_FAIL_NETWORK_ISSUE = "Can't Connect"

    /**
     * Only this group has input-validation cases: empty lesson and course names, each with its own
     * headline further down.
     */
    const val ERROR_DESCRIPTION_WRITERS_GUIDE_FAIL_EMPTY_LESSON_NAME = "Lesson name cannot be empty. Please add a valid lesson name."
    const val ERROR_DESCRIPTION_WRITERS_GUIDE_FAIL_EMPTY_COURSE_NAME = "Course name cannot be empty. Please add a valid course name."
    const val ERROR_DESCRIPTION_WRITERS_GUIDE_FAIL_SERVER_ISSUE = "There is a problem with service. Try again later."
    const val ERROR_DESCRIPTION_WRITERS_GUIDE_FAIL_NETWORK_ISSUE = "There is a problem with network connection. Please check your network connection."

    const val ERROR_MESSAGE_WRITERS_GUIDE_FAIL_EMPTY_LESSON_NAME = "Empty lesson name"
    const val ERROR_MESSAGE_WRITERS_GUIDE_FAIL_EMPTY_COURSE_NAME = "Empty course name"
    const val ERROR_MESSAGE_WRITERS_GUIDE_FAIL_SERVER_ISSUE = "Server Issue"
    const val ERROR_MESSAGE_WRITERS_GUIDE_FAIL_NETWORK_ISSUE = "Can't Connect"

    /**
     * Account creation and account lookup each form one headline and description pair, and both
     * ask the user to retry later.
     */
    const val ERROR_DESCRIPTION_ACCOUNT_CREATION_FAILED = "Unable to create an account. Please try again later."
    const val ERROR_MESSAGE_ACCOUNT_CREATION_FAILED = "Account creation failed."

    const val ERROR_DESCRIPTION_ACCOUNT_NOT_FOUND = "Unable to find an account. Please try again later."
    const val ERROR_MESSAGE_ACCOUNT_NOT_FOUND = "Account finding failed."


    /**
     * This permission pair breaks the naming pattern: its headline uses ERROR_ON_, and its
     * description name has no feature word, so a search by the usual prefixes misses it.
     */
    const val ERROR_ON_PERMISSION = "Error on permission required"

    const val ERROR_DESCRIPTION_PERMISSION = "Application must need run time permission please check"

    /**
     * Generic not-found pair; the project and bookmark groups below have their own not-found texts
     * with different wording.
     */
    const val ERROR_DESCRIPTION_NOT_FOUND = "Not Found. Please update your request and try again."
    const val ERROR_MESSAGE_NOT_FOUND = "Not Found"

    /**
     * Unlike the retry messages, this text sends the user to a browser to extend access rather
     * than asking them to try again.
     */
    const val ERROR_DESCRIPTION_SUBSCRIPTION_EXPIRED = "Your subscription to Quillnote Studio has expired. Please login to your account via a browser to extend access."
    const val ERROR_MESSAGE_SUBSCRIPTION_EXPIRED = "Subscription Expired."

    /**
     * Default pair for a rejected request, separate from the general defaults further down, which
     * mention no request.
     */
    const val ERROR_DESCRIPTION_REQUEST_FAILURE_DEFAULT = "An invalid request. Please update your request and try again."
    const val ERROR_MESSAGE_REQUEST_FAILURE_DEFAULT = "Request Failure."

    /**
     * Error Descriptions for View Journal
     */

    const val ERROR_DESCRIPTION_VIEW_JOURNAL_INVALID_REQUEST = "Invalid Request. Please provide correct values to the Journal Request."
    /**
     * The only view-journal headline: all six view-journal descriptions share it, and each
     * description names the field that was wrong.
     */
    const val ERROR_MESSAGE_VIEW_JOURNAL_INVALID_REQUEST = "Invalid Request."
    const val ERROR_DESCRIPTION_VIEW_JOURNAL_INVALID_AUTHENTICATION = "Invalid Request. Please provide a valid authentication."
    const val ERROR_DESCRIPTION_VIEW_JOURNAL_INVALID_DATABASE = "Invalid Request. Please provide a valid database."
    const val ERROR_DESCRIPTION_VIEW_JOURNAL_INVALID_START_RECORD = "Invalid Request. Please provide a valid start record value."
    const val ERROR_DESCRIPTION_VIEW_JOURNAL_INVALID_NUMBER_OF_RECORDS = "Invalid Request. Please provide a valid number record."
    const val ERROR_DESCRIPTION_VIEW_JOURNAL_INCORRECT_VALUES = "Invalid Request. Please provide correct values to the query,format and sort."


    /**
     * Error Descriptions for Advanced Search
     */

    const val ERROR_DESCRIPTION_ADVANCED_SEARCH_INVALID_SEARCH = "Invalid Search. Please provide correct values to the advance search."
    /**
     * As in the view-journal group, one headline serves all six advanced-search descriptions,
     * which name the same fields.
     */
    const val ERROR_MESSAGE_ADVANCED_SEARCH_INVALID_SEARCH = "Invalid Search."
    const val ERROR_DESCRIPTION_ADVANCED_SEARCH_INVALID_AUTHENTICATION = "Invalid Search. Please provide a valid authentication."
    const val ERROR_DESCRIPTION_ADVANCED_SEARCH_INVALID_DATABASE = "Invalid Search. Please provide a valid database."
    const val ERROR_DESCRIPTION_ADVANCED_SEARCH_INVALID_START_RECORD = "Invalid Search. Please provide a valid start record value."
    const val ERROR_DESCRIPTION_ADVANCED_SEARCH_INVALID_NUMBER_OF_RECORDS = "Invalid Search. Please provide a valid number of records."
    const val ERROR_DESCRIPTION_ADVANCED_SEARCH_INCORRECT_VALUES = "Invalid Search. Please provide correct values to the query,format and sort."


    /**
     * Default error messages and error descriptions.
     */

    const val ERROR_DESCRIPTION_DEFAULT = "An Error Occurred. Please try again later."
    /**
     * General pair that names neither a feature nor a cause.
     */
    const val ERROR_MESSAGE_DEFAULT = "An Error Occurred."

    /**
     * Both texts of this conflict pair exactly match the writer's guide conflict pair below.
     */
    const val ERROR_DESCRIPTION_PROJECT_CONFLICT = "The request could not be completed due to a conflict with the current state of the resource."
    const val ERROR_MESSAGE_PROJECT_CONFLICT = "Conflict!!"

    /**
     * Project headline paired with a description that says resource, not project.
     */
    const val ERROR_DESCRIPTION_PROJECT_NOT_FOUND = "The requested resource is not available."
    const val ERROR_MESSAGE_PROJECT_NOT_FOUND = "Project Not Found."

    /**
     * This pair asks the user to log in again, unlike the authentication descriptions in the
     * journal and search groups.
     */
    const val ERROR_DESCRIPTION_UNAUTHORIZED = "Unauthorized. Please login and try again."
    const val ERROR_MESSAGE_UNAUTHORIZED = "Unauthorized"


    /**
    User Email Error Description and Error Message
     */
    const val ERROR_DESCRIPTION_USER_EMAIL_ALREADY_AVAILABLE = "The Email already available. Unable to add the email address."
    const val ERROR_MESSAGE_USER_EMAIL_ALREADY_AVAILABLE = "Email Already available."


    /**
     * Writer's guide error descriptions and error messages
     */
    const val ERROR_DESCRIPTION_WRITERS_GUIDE_CONFLICT = "The request could not be completed due to a conflict with the current state of the resource."
    const val ERROR_MESSAGE_WRITERS_GUIDE_CONFLICT = "Conflict!!"
    const val ERROR_DESCRIPTION_WRITERS_GUIDE_SERVICE_UNAVAILABLE = "Failed connecting to writers guide service"
    /**
     * Shares its headline with the bookmark service-unavailable constant; only the descriptions
     * name which service failed.
     */
    const val ERROR_MESSAGE_WRITERS_GUIDE_SERVICE_UNAVAILABLE = "Service unavailable"

    /**
     * Writer's guide bookmark error descriptions and error messages
     */
    const val ERROR_DESCRIPTION_WRITERS_GUIDE_BOOKMARK_ASSET_ALREADY_BOOKMARKED = "The requested asset is already bookmarked."
    /**
     * Bookmark cases cover an asset that is already bookmarked, not bookmarked, invalid or
     * missing, plus a service failure, each as a pair.
     */
    const val ERROR_MESSAGE_WRITERS_GUIDE_BOOKMARK_ASSET_ALREADY_BOOKMARKED = "Asset already bookmarked"

    const val ERROR_DESCRIPTION_WRITERS_GUIDE_BOOKMARK_INVALID_ASSET = "The requested asset is invalid."
    const val ERROR_MESSAGE_WRITERS_GUIDE_BOOKMARK_INVALID_ASSET = "Invalid asset"

    const val ERROR_DESCRIPTION_WRITERS_GUIDE_BOOKMARK_ASSET_NOT_FOUND = "The requested asset cannot be found."
    const val ERROR_MESSAGE_WRITERS_GUIDE_BOOKMARK_ASSET_NOT_FOUND = "Asset not found"

    const val ERROR_DESCRIPTION_WRITERS_GUIDE_BOOKMARK_ASSET_NOT_BEEN_BOOKMARKED = "The requested asset has not been bookmarked."
    const val ERROR_MESSAGE_WRITERS_GUIDE_BOOKMARK_ASSET_NOT_BEEN_BOOKMARKED = "Asset not bookmarked"

    const val ERROR_DESCRIPTION_WRITERS_GUIDE_BOOKMARK_SERVICE_UNAVAILABLE = "Failed connecting to bookmarks service"
    const val ERROR_MESSAGE_WRITERS_GUIDE_BOOKMARK_SERVICE_UNAVAILABLE = "Service unavailable"

    /**
     * For Update Available
     */
    const val ERROR_MESSAGE_UPDATE_AVAILABLE = "New Writer Update Available."

    /**
     * Invalid Passcode
     */
    const val ERROR_DESCRIPTION_INVALID_PASSCODE = "Invalid Passcode. Please provide a valid passcode and try again."
    /**
     * As in most pairs here, the description comes before the headline in the passcode and
     * search-term groups.
     */
    const val ERROR_MESSAGE_INVALID_PASSCODE = "Invalid Passcode."

    /**
     * Invalid Search Term
     */
    const val ERROR_DESCRIPTION_INVALID_SEARCH_TERM = "Please provide a valid search term"
    const val ERROR_MESSAGE_INVALID_SEARCH_TERM = "Invalid search term."

}
