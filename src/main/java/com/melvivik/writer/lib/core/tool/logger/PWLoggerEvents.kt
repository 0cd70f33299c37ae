/*
 * Collects the fixed message texts used as the event argument of the logger; for example,
 * PWLoggerManager.initializeLogger logs EVENT_LOGGER_INITIALIZED at DEBUG level under module
 * LOGGER. The object has no behaviour of its own. Each value is the text a log entry carries as
 * its event, so editing a value changes what the callback and Logcat output show, and breaks any
 * filter that matches the old text. Entries are grouped by feature: most pair a request text with
 * a success text, and some failure texts are split by cause, such as network or server. Being
 * internal, the object is visible only within this module.
 */
package com.melvivik.writer.lib.core.tool.logger

internal object PWLoggerEvents {

    /**
     * Unlike the rest, this is a var rather than a const val, so reads go through the object's
     * getter instead of being inlined at compile time. The private setter limits writes to this
     * object, and nothing in it assigns, so the text stays as initialised.
     */
    var EVENT_LOGGER_INITIALIZED = "Logger Initialized"
        private set

    /**
     * This error text names no operation, whereas the failure constants further down each name the
     * operation they belong to.
     */
    const val EVENT_ERROR_GENERIC = "Generic Error Occurred"
    const val EVENT_UNAUTHORIZED = "Unauthorized"

    /**
     * These four account texts end with a full stop, unlike most others here, so an exact-match
     * filter must include the period.
     */
    const val EVENT_ACCOUNT_LOGOUT_SUCCESS = "Account logging out success."
    const val EVENT_ACCOUNT_LOGOUT_FAILURE = "Account logging out fail."
    const val EVENT_ACCOUNT_CREATION_SUCCESS = "Account creation success."
    const val EVENT_ACCOUNT_CREATION_FAILURE = "Account creation failed."

    // Advanced Citation Search
    const val EVENT_CITATION_AUTHENTICATE_FAILURE = "Authentication fail at advance citation search request"
    const val EVENT_ADVANCED_CITATION_SEARCH = "Advanced citation search request"
    /**
     * The search texts cover book, chapter, journal, musical recording, website and ISBN. The
     * generate texts below reuse the same kinds except ISBN, so ISBN has a search entry but no
     * generate entry.
     */
    const val EVENT_CITATION_BOOK_SEARCH_REQUEST = "Book search request"
    const val EVENT_CITATION_CHAPTER_SEARCH_REQUEST = "Chapter search request"
    const val EVENT_CITATION_JOURNAL_SEARCH_REQUEST = "Journal search request"
    const val EVENT_CITATION_MUSICAL_RECORDING_SEARCH_REQUEST = "Musical Recording search request"
    const val EVENT_CITATION_WEB_SEARCH_REQUEST = "Website search request"
    const val EVENT_CITATION_ISBN_SEARCH_REQUEST = "ISBN search request"
    const val EVENT_CITATION_GENERATE_BOOK = "Book citation generate request"
    const val EVENT_CITATION_GENERATE_CHAPTER = "Chapter citation generate request"
    const val EVENT_CITATION_GENERATE_JOURNAL = "Journal citation generate request"
    const val EVENT_CITATION_GENERATE_MUSICAL_RECORDING = "Musical Recording citation generate request"
    const val EVENT_CITATION_GENERATE_WEBSITE = "Website citation generate request"
    /**
     * These three failure texts separate a bad query, wrong parameters and a database access
     * failure, so a log reader can tell input problems from storage problems.
     */
    const val EVENT_CITATION_QUERY_FAILURE = "Incorrect query in citation search request"
    const val EVENT_CITATION_PARAMETER_FAILURE = "Wrong parameters in citation search request"
    const val EVENT_CITATION_DB_FAILURE = "Data Base access fail at advance citation search request"
    const val EVENT_CITATION_CANNOT_FIND_A_SOURCE = "Can not find a source"

    // Advanced Citation Journals
    const val EVENT_VIEW_JOURNALS_NULL = "View Journal null request"
    const val EVENT_ADVANCED_CITATION_JOURNALS_NULL = "Advanced citation null request"

    // Authentication (Login) or Subscription Status Check
    const val EVENT_AUTH_APPLICATION_UPDATED_REQUEST = "Application Updated Request"
    /**
     * Request and success texts in this group differ only in their last word, so a filter on the
     * shared prefix catches both.
     */
    const val EVENT_AUTH_APPLICATION_UPDATED_SUCCESS = "Application Updated Success"
    const val EVENT_AUTH_SUBSCRIPTION_VALID_REQUEST = "Subscription Valid Request"
    const val EVENT_AUTH_SUBSCRIPTION_VALID_SUCCESS = "Subscription Valid Success"

    // User Profile Valid Request Success
    const val EVENT_USER_PROFILE_VALID_SUCCESS = "User profile valid Success"

    // Passcode Authentication
    const val EVENT_AUTH_PASSCODE_LOGIN_REQUEST = "Passcode Login Request"
    /**
     * The text omits the word passcode, and a substring search for Authentication Success also
     * matches the notebook authentication success text.
     */
    const val EVENT_AUTH_PASSCODE_SUCCESS = "Authentication Success"
    /**
     * The three failure texts below name the reason a passcode login did not go through: a wrong
     * passcode, an expired subscription or an available update.
     */
    const val EVENT_AUTH_PASSCODE_FAILURE_INVALID_PASSCODE = "Invalid Passcode"
    const val EVENT_AUTH_PASSCODE_FAILURE_SUBSCRIPTION_EXPIRED = "Subscription Expired"
    const val EVENT_AUTH_PASSCODE_FAILURE_UPDATE_AVAILABLE = "Update Available"

    // Project Create
    const val EVENT_PROJECT_CREATE_REQUEST = "Create Project Request"
    const val EVENT_PROJECT_CREATE_SUCCESS = "Create Project Success"

    // Project Delete
    const val EVENT_PROJECT_DELETE_REQUEST = "Delete Project Request"
    const val EVENT_PROJECT_DELETE_SUCCESS = "Delete Project Success"
    const val EVENT_PROJECT_DELETE_CONFLICT = "Delete Project Conflict"

    // Project Archive
    const val EVENT_PROJECT_ARCHIVE_REQUEST = "Project Archive Request"
    const val EVENT_PROJECT_ARCHIVE_SUCCESS = "Project Archive Success"

    // Project Unarchive
    const val EVENT_PROJECT_UNARCHIVE_REQUEST = "Project Unarchive Request"
    const val EVENT_PROJECT_UNARCHIVE_SUCCESS = "Project Unarchive Success"

    // Project Update
    const val EVENT_PROJECT_UPDATE_REQUEST = "Update Project Request"
    const val EVENT_PROJECT_UPDATE_SUCCESS = "Update Project Success"
    const val EVENT_PROJECT_UPDATE_CONFLICT = "Update Project Conflict"

    // Project User Emails
    const val EVENT_PROJECT_USER_EMAIL_REQUEST = "User Email Request"
    const val EVENT_PROJECT_USER_EMAIL_SUCCESS = "User Email Success"

    /**
     * The three email groups share the words User Email, so a search for that phrase matches all
     * six texts.
     */
    const val EVENT_PROJECT_ADD_USER_EMAIL_REQUEST = "Add User Email Request"
    const val EVENT_PROJECT_ADD_USER_EMAIL_SUCCESS = "Add User Email Success"

    const val EVENT_PROJECT_UPDATE_USER_EMAIL_REQUEST = "Update User Email Request"
    const val EVENT_PROJECT_UPDATE_USER_EMAIL_SUCCESS = "Update User Email Success"

    // Add Citation to Project
    const val EVENT_PROJECT_ADD_CITATION_SUCCESS = "Add citation to project Success"
    /**
     * Adding a citation has success and fail texts but no request text, unlike the project groups
     * above.
     */
    const val EVENT_PROJECT_ADD_CITATION_FAIL = "Add citation to project Fail"

    // Project Citation List
    const val EVENT_PROJECT_CITATION_LIST_LOAD_SUCCESS = "Loading Citation List Success"
    /**
     * Both list texts end in Success; no request or failure text is defined for loading or
     * deleting the list.
     */
    const val EVENT_PROJECT_CITATION_LIST_DELETE_SUCCESS = "Deleting Citation List Success"

    // Get/Use a Citation from a project
    const val EVENT_PROJECT_GET_A_CITATION_SUCCESS = "Get a citation Success"
    const val EVENT_PROJECT_GET_A_CITATION_FAIL_NETWORK_ISSUE = "Get a citation Fail-Network Issue"
    const val EVENT_PROJECT_GET_A_CITATION_FAIL_SERVER_ISSUE = "Get a citation Fail-Server Issue"
    /**
     * Despite the FAIL in its name, this text reads Request Sent, so logs show it as a sent
     * request; search by the text, not the name.
     */
    const val EVENT_PROJECT_GET_A_CITATION_FAIL_REQUEST_SENT = "Get a citation Request Sent"
    const val EVENT_PROJECT_GET_A_CITATION_FAIL_NOT_INITIALIZED = "Get a citation Request Fail-Not Initialized"

    /**
     * This stands outside any request/success group and names no operation, so the log entry alone
     * does not say which call missed the project.
     */
    const val EVENT_PROJECT_NOT_FOUND = "Project Not Found"

    // Project Checklist
    const val EVENT_PROJECT_CHECKLIST_REQUEST = "Request Project Checklist"
    /**
     * The success text contains the whole request text, so a substring search for Request Project
     * Checklist matches both.
     */
    const val EVENT_PROJECT_CHECKLIST_SUCCESS = "Request Project Checklist Success"

    // Project Checklist - Add Category Item
    const val EVENT_PROJECT_CHECKLIST_ADD_CATEGORY_ITEM_REQUEST = "Add Checklist Category Item Request"
    /**
     * Each checklist category item group pairs a Request text with a Success text that differ only
     * in that last word.
     */
    const val EVENT_PROJECT_CHECKLIST_ADD_CATEGORY_ITEM_SUCCESS = "Add Checklist Category Item Success"

    // Project Checklist - Delete Category Item
    const val EVENT_PROJECT_CHECKLIST_DELETE_CATEGORY_ITEM_REQUEST = "Delete Checklist Category Item Request"
    const val EVENT_PROJECT_CHECKLIST_DELETE_CATEGORY_ITEM_SUCCESS = "Delete Checklist Category Item Success"

    // Project Checklist - Update Category Item Complete
    const val EVENT_PROJECT_CHECKLIST_UPDATE_CATEGORY_ITEM_COMPLETE_REQUEST = "Update Checklist Category Item Complete Request"
    const val EVENT_PROJECT_CHECKLIST_UPDATE_CATEGORY_ITEM_COMPLETE_SUCCESS = "Update Checklist Category Item Complete Success"

    // Project Checklist - Update Category Items Order
    const val EVENT_PROJECT_CHECKLIST_ORDER_CATEGORY_ITEMS_REQUEST = "Order Checklist Category Items Request"
    const val EVENT_PROJECT_CHECKLIST_ORDER_CATEGORY_ITEMS_SUCCESS = "Order Checklist Category Items Success"

    // Project Checklist - Update Category Item Visibility
    const val EVENT_PROJECT_CHECKLIST_UPDATE_CATEGORY_ITEM_VISIBILITY_REQUEST = "Update Checklist Category Item Visibility Request"
    const val EVENT_PROJECT_CHECKLIST_UPDATE_CATEGORY_ITEM_VISIBILITY_SUCCESS = "Update Checklist Category Item Visibility Success"

    // Project Checklist - Update Category Item
    const val EVENT_PROJECT_CHECKLIST_UPDATE_CATEGORY_ITEM_REQUEST = "Update Checklist Category Item Request"
    const val EVENT_PROJECT_CHECKLIST_UPDATE_CATEGORY_ITEM_SUCCESS = "Update Checklist Category Item Success"

    // Project Checklist - Update Category
    const val EVENT_PROJECT_CHECKLIST_UPDATE_CATEGORY_REQUEST = "Update Checklist Category Request"

    // Writer's Guide Notes - Add Note
    const val EVENT_ADD_NOTE_REQUEST = "Add Note Request"
    /**
     * Note texts follow the request/success pattern, while the attachment groups below pair
     * success with fail and have no request text.
     */
    const val EVENT_ADD_NOTE_SUCCESS = "Add Note Success"

    // Writer's Guide Notes - Update Note
    const val EVENT_UPDATE_NOTE_REQUEST = "Update Note Request"
    const val EVENT_UPDATE_NOTE_SUCCESS = "Update Note Success"

    // Writer's Guide Notes - Delete Note
    const val EVENT_DELETE_NOTE_REQUEST = "Delete Note Request"
    const val EVENT_DELETE_NOTE_SUCCESS = "Delete Note Success"

    // Writer's Guide Notes - Upload Note attachment
    const val EVENT_UPLOAD_NOTE_ATTACHMENT_SUCCESS = "Upload Note attachment success"
    const val EVENT_UPLOAD_NOTE_ATTACHMENT_FAIL = "Upload Note attachment fail"

    // Writer's Guide Notes - Delete Note attachment
    const val EVENT_DELETE_NOTE_ATTACHMENT_SUCCESS = "Delete Note attachment success"
    const val EVENT_DELETE_NOTE_ATTACHMENT_FAIL = "Delete Note attachment fail"

    // Checklist Service
    const val EVENT_CHECKLIST_SERVICE_INITIALIZED = "Checklist Service Initialized"

    // Change checklist Category Name Request
    const val EVENT_PROJECT_CHECKLIST_UPDATE_CATEGORY_NAME_REQUEST = "Change checklist Category Name Request"
    /**
     * The text says Change while the name says UPDATE_CATEGORY_NAME, so log searches must use the
     * Change wording.
     */
    const val EVENT_PROJECT_CHECKLIST_UPDATE_CATEGORY_NAME_SUCCESS = "Change checklist Category Name Success"

    // Writers Guide (Notebook)
    const val EVENT_NOTEBOOK_SERVICE_INITIALIZED = "Notebook Service Initialized"
    /**
     * The notebook texts form two request/success pairs, one for authentication and one for the
     * notebook itself.
     */
    const val EVENT_NOTEBOOK_AUTHENTICATION_REQUEST = "Notebook Authentication Request"
    const val EVENT_NOTEBOOK_AUTHENTICATION_SUCCESS = "Notebook Authentication Success"
    const val EVENT_NOTEBOOK_REQUEST = "Notebook Requested"
    const val EVENT_NOTEBOOK_SUCCESS = "Notebook Success"

    // Project - Summary
    const val EVENT_PROJECT_SUMMARY_REQUEST = "Project Summary Request"
    /**
     * As with the list and details texts below, the success text extends the request text, so a
     * search for the request wording matches both.
     */
    const val EVENT_PROJECT_SUMMARY_SUCCESS = "Project Summary Request Success"

    // Project - List
    const val EVENT_PROJECT_LIST_REQUEST = "Project List Request"
    const val EVENT_PROJECT_LIST_SUCCESS = "Project List Request Success"

    // Project - Details
    const val EVENT_PROJECT_DETAILS_REQUEST = "Project Details Request"
    const val EVENT_PROJECT_DETAILS_SUCCESS = "Project Details Request Success"

    // Project Service Initialized
    const val EVENT_PROJECT_SERVICE_INITIALIZED = "Project Service Initialized"

    /**
     * This text stands alone, as do the other Initialized texts for checklist, notebook, project,
     * search citation, writer's guide, subscription and authentication; none has a paired success
     * or failure text.
     */
    const val EVENT_CITATION_SERVICE_INITIALIZED = "Citation Service Initialized"

    // Search Citation Service Initialized
    const val EVENT_SEARCH_CITATION_SERVICE_INITIALIZED = "Search Citation Service Initialized"

    // Writer's Guide
    const val EVENT_WRITERS_GUIDE_INITIALIZED = "Writers Guide Initialized"
    /**
     * These two general failure texts split a server issue from a network issue without naming the
     * request. The bookmark groups further down carry their own failure texts for each operation.
     */
    const val EVENT_WRITERS_GUIDE_FAIL_SERVER_ISSUE = "Writers Guide Request Fail-Server Issue"
    const val EVENT_WRITERS_GUIDE_FAIL_NETWORK_ISSUE = "Writers Guide Request Fail-Network Issue"
    const val EVENT_WRITERS_GUIDE_REQUEST_COURSES_SUCCESS = "Writers Guide Request Courses Success"
    /**
     * Writer's guide texts end in Sent for the outgoing request and Success for the reply, rather
     * than the Request/Success wording of the project groups.
     */
    const val EVENT_WRITERS_GUIDE_REQUEST_COURSES_SENT = "Writers Guide Request Courses Sent"
    const val EVENT_WRITERS_GUIDE_REQUEST_SEARCH_SUGGESTIONS_SUCCESS = "Writers Guide Request Search Suggestions Success"
    const val EVENT_WRITERS_GUIDE_REQUEST_SEARCH_SUGGESTIONS_SENT = "Writers Guide Request Search Suggestions Sent"
    const val EVENT_WRITERS_GUIDE_SEARCH_ASSETS_REQUEST_SUCCESS = "Writers Guide Search Assets Request Success"
    const val EVENT_WRITERS_GUIDE_SEARCH_ASSETS_REQUEST_SENT = "Writers Guide Search Assets Request Sent"
    const val EVENT_WRITERS_GUIDE_REQUEST_ASSET_BY_ID_SUCCESS = "Writers Guide Request Asset By Id Success"
    const val EVENT_WRITERS_GUIDE_REQUEST_ASSET_BY_ID_SENT = "Writers Guide Request Asset By Id Sent"
    const val EVENT_WRITERS_GUIDE_REQUEST_ASSET_FOR_A_LESSON_SUCCESS = "Writers Guide Request Asset For A Lesson Success"
    const val EVENT_WRITERS_GUIDE_REQUEST_ASSET_FOR_A_LESSON_SENT = "Writers Guide Request Asset For A Lesson Sent"
    const val EVENT_WRITERS_GUIDE_REQUEST_BOOKMARKS_SUCCESS = "Writers Guide Request Bookmarks Success"
    const val EVENT_WRITERS_GUIDE_REQUEST_BOOKMARKS_SENT = "Writers Guide Request Bookmarks Sent"
    const val EVENT_WRITERS_GUIDE_REQUEST_BOOKMARKS_FAIL_NETWORK_ISSUE = "Writers Guide Request Bookmarks Fail-Network Issue"
    /**
     * This text reads Bookmarks list rather than Request Bookmarks. A search for Writers Guide
     * Request Bookmarks therefore matches the sent, success and network failure texts, but not
     * this one.
     */
    const val EVENT_WRITERS_GUIDE_REQUEST_BOOKMARKS_FAIL_SERVER_ISSUE = "Writers Guide Bookmarks list Fail-Server Issue"

    /**
     * The create and remove bookmark groups each define four texts: request sent, success, server
     * failure and network failure.
     */
    const val EVENT_WRITERS_GUIDE_BOOKMARKS_CREATE_FAIL_SERVER_ISSUE = "Writers Guide Bookmarks Create Fail-Server Issue"
    const val EVENT_WRITERS_GUIDE_BOOKMARKS_CREATE_FAIL_NETWORK_ISSUE = "Writers Guide Bookmarks Create Fail-Network Issue"
    const val EVENT_WRITERS_GUIDE_BOOKMARKS_CREATE_SUCCESS = "Writers Guide Bookmarks Create Success"
    const val EVENT_WRITERS_GUIDE_BOOKMARKS_CREATE_REQUEST_SENT = "Writers Guide Bookmarks Create Request Sent"

    const val EVENT_WRITERS_GUIDE_BOOKMARKS_REMOVE_FAIL_SERVER_ISSUE = "Writers Guide Bookmarks Remove Fail-Server Issue"
    const val EVENT_WRITERS_GUIDE_BOOKMARKS_REMOVE_FAIL_NETWORK_ISSUE = "Writers Guide Bookmarks Remove Fail-Network Issue"
    const val EVENT_WRITERS_GUIDE_BOOKMARKS_REMOVE_SUCCESS = "Writers Guide Bookmarks Remove Success"
    const val EVENT_WRITERS_GUIDE_BOOKMARKS_REMOVE_REQUEST_SENT = "Writers Guide Bookmarks Remove Request Sent"

    /**
     * These failure texts mark an empty lesson or course name; unlike the server and network
     * failures, they name the missing input.
     */
    const val EVENT_WRITERS_GUIDE_FAIL_EMPTY_LESSON_NAME = "Writers Guide Request Fail-Empty Lesson Name"
    const val EVENT_WRITERS_GUIDE_FAIL_EMPTY_COURSE_NAME = "Writers Guide Request Fail-Empty Course Name"

    // Subscription service
    const val EVENT_SUBSCRIPTION_SERVICE_INITIALIZED = "Subscription service initialized"

    // Authentication Service
    const val EVENT_AUTH_SERVICE_INITIALIZED = "Authentication Initialized"

}
