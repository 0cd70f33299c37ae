/*
 * Holds the string constants used for analytics: a log tag, a clock-time pattern, two time-zone
 * IDs, readable screen labels, event keys and parameter keys. Every member is a compile-time const
 * val, so each use is inlined as its literal string where it is used, and the object holds no
 * state and needs no setup or call order. Only naming prefixes (SCREEN_, EVENT_KEY_, PARAM_KEY_)
 * and the block comments keep the groups apart. Nothing in the types ties a parameter key to a
 * particular event.
 */
package com.melvivik.writer.base.tool.analytics

/**
 * Only String and primitive values can be const val. Adding a computed member, such as a list of
 * all screen names, would need a plain val, and the object would then run initialization on first
 * access.
 */
object EventTags {

    /**
     * One tag is shared by analytics log output, so filtering logs on this exact string, space
     * included, finds every line that uses it.
     */
    const val TAG = "PW Analytics"
    /**
     * Pattern letters follow the java.text.SimpleDateFormat and java.time convention: HH is the
     * 0–23 hour, mm is minutes and ss is seconds, so 2:05:09 PM formats as 14:05:09. The pattern
     * has no date part, so a time formatted with it alone cannot tell two days apart.
     */
    const val TIME_FORMAT = "HH:mm:ss"
    /**
     * These are standard zone IDs accepted by java.util.TimeZone.getTimeZone. Both have zero
     * offset, so a time formatted in either zone reads the same.
     */
    const val TIME_ZONE_GMT = "GMT"
    const val TIME_ZONE_UTC = "UTC"

    /**
     * Screen labels are readable text, and most take an "Area: Screen" form. The part after the
     * colon tells screens of one area apart, as in "Settings: Support" versus "Settings: Contact
     * Us".
     */
    const val SCREEN_LOGIN = "Login"
    const val SCREEN_SPLASH = "Splash Screen"
    const val SCREEN_SETTINGS = "Settings"
    const val SCREEN_SETTINGS_CONTACT_US = "Settings: Contact Us"
    const val SCREEN_SETTINGS_SUPPORT = "Settings: Support"
    const val SCREEN_SETTINGS_SEND_US_FEEDBACK = "Settings: Send Us Feedback"
    const val SCREEN_SETTINGS_PRIVACY_POLICY = "Settings: Privacy Policy"
    const val SCREEN_SETTINGS_TERMS_OF_SERVICE = "Settings: Terms Of Service"
    const val SCREEN_PROJECTS_PROJECT_LIST = "Projects: Project List"
    const val SCREEN_PROJECTS_UPDATE_PROJECT = "Projects: Update Project"
    const val SCREEN_PROJECTS_CREATE_PROJECT = "Projects: Create Project"
    const val SCREEN_PROJECTS_PROJECT_DETAILS = "Projects: Project Details"
    const val SCREEN_PROJECTS_CITATION_STYLE = "Projects: Citation Style"
    /**
     * The value says "Milestones List" in the plural while the constant says MILESTONE. The
     * recorded text is always the string literal, not the constant name.
     */
    const val SCREEN_PROJECTS_MILESTONE_LIST = "Projects: Milestones List"
    const val SCREEN_PROJECTS_NOTE_LIST = "Projects: Note List"
    const val SCREEN_PROJECTS_CREATE_NOTE = "Projects: Create Note"
    const val SCREEN_PROJECTS_UPDATE_MILESTONE = "Projects: Update Milestone"
    const val SCREEN_PROJECTS_NEW_MILESTONE = "Projects: New Milestone"
    const val SCREEN_PROJECTS_NOTE_CLIPPER = "Projects: Note Clipper"
    const val SCREEN_PROJECTS_SELECT_SOURCE = "Projects: Select Source"
    /**
     * This value has no "Projects:" prefix despite the SCREEN_PROJECTS_ name, so grouping labels
     * by the text before the colon will not place it under Projects.
     */
    const val SCREEN_PROJECTS_WRITING_PROGRESS_CHECKLIST = "Writing Progress Checklist"
    const val SCREEN_PROJECTS_CREATE_CHECKLIST = "Projects: Add Checklist"
    const val SCREEN_PROJECTS_EDIT_CHECKLIST = "Projects: Edit Checklist"
    const val SCREEN_PROJECTS_NOTE_IMAGE = "Projects: Note Image"
    const val SCREEN_PROJECTS_NOTE_VIDEO = "Projects: Note Video"
    const val SCREEN_PROJECTS_NOTE_AUDIO = "Projects: Note Audio"
    const val SCREEN_PROJECTS_EDIT_NOTE = "Projects: Edit Note"
    const val SCREEN_PROJECTS_NOTE_DETAILS = "Projects: Note Details"
    /**
     * This group spells the area "Noteclipper" as one word, unlike "Note Clipper" in
     * SCREEN_PROJECTS_NOTE_CLIPPER, so the two match as different prefixes.
     */
    const val SCREEN_NOTE_CLIPPER_PROJECT_LIST = "Noteclipper: Project List"
    const val SCREEN_NOTE_CLIPPER_CREATE_NOTE = "Noteclipper: Create Note"
    const val SCREEN_WRITERS_GUIDE_TOPICS = "Writers Guide: Topics"
    const val SCREEN_WRITERS_GUIDE_SEARCH_ASSETS = "Writers Guide: Search Assets"
    const val SCREEN_WRITERS_GUIDE_BOOKMARK_ASSETS = "Writers Guide: Bookmark Assets"
    const val SCREEN_WRITERS_GUIDE_FILTER_OPTIONS = "Writers Guide: Filter Options"
    const val SCREEN_WRITERS_GUIDE_CORE_CONCEPTS = "Writers Guide: Core Concept"
    const val SCREEN_WRITERS_GUIDE_BROWSE_ASSETS = "Writers Guide: Browse Assets"
    const val SCREEN_WRITERS_GUIDE_SUB_TOPICS = "Writers Guide: Sub Topics"
    const val SCREEN_WRITERS_GUIDE_CONTENT = "Writers Guide: Content"
    const val SCREEN_WRITERS_GUIDE_ASSET_TEXT = "Writers Guide: Asset Text"
    const val SCREEN_WRITERS_GUIDE_ASSET_AUDIO = "Writers Guide: Asset Audio"
    const val SCREEN_WRITERS_GUIDE_ASSET_EXAMPLE = "Writers Guide: Asset Example"
    const val SCREEN_WRITERS_GUIDE_ASSET_VIDEO = "Writers Guide: Asset Video"
    const val SCREEN_WRITERS_GUIDE_ASSET_PURDUEOWL = "Writers Guide: Asset PurdueOWL"
    const val SCREEN_WRITERS_GUIDE_ASSET_QUIZ = "Writers Guide: Asset Quiz"
    /**
     * There is no area prefix here, so the label stands alone when labels are grouped by prefix.
     */
    const val SCREEN_OTHER_WRITING_REVIEW = "Writing Review"
    const val SCREEN_SOURCES_SELECT_PROJECT = "Sources: Select Project"
    const val SCREEN_SOURCES_SORT_OPTIONS = "Sources: Sort Options"
    const val SCREEN_SOURCES_ADD_TO_PROJECT = "Sources: Add to Project"
    const val SCREEN_SOURCES_SEARCH_RESULTS = "Sources: Search Results"
    const val SCREEN_SOURCES_BIBLIOGRAPHY = "Sources: Bibliography"
    const val SCREEN_SOURCES_DETAILS = "Sources: Details"
    const val SCREEN_SOURCES_SEARCH_DATABASES = "Sources: Search Databases"
    const val SCREEN_SOURCES_ABOUT_DATABASES = "Sources: About Source Databases"
    const val SCREEN_SOURCES_SEARCH_WEBSITES = "Sources: Search Websites"
    const val SCREEN_SOURCES_HTML_VIEW = "Sources: HTML View"
    const val SCREEN_SOURCES_PDF_VIEW = "Sources: PDF View"
    const val SCREEN_SOURCES_BARCODE_SCANNER = "Sources: Barcode Scanner"

    /* Event Key */

    const val EVENT_KEY_SCREEN_VIEW = "pw_screen_view"
    /**
     * Event keys are lowercase snake_case. The recorded name is the string value, which in several
     * entries differs from the constant name: EVENT_KEY_CREATE_NOTE records add_note. When tracing
     * an event in collected data, search for the value.
     */
    const val EVENT_KEY_FILTER_WRITERS_GUIDE_RESULTS = "filter_writers_guide_results"
    const val EVENT_KEY_EDIT_MILESTONE = "edit_milestone"
    const val EVENT_KEY_SIGN_IN = "sign_in"
    const val EVENT_KEY_SIGN_OUT = "sign_out"
    const val EVENT_KEY_VALIDATE_SUBSCRIPTION = "validate_subscription"
    const val EVENT_KEY_SEARCH_WRITERS_GUIDE = "search_writers_guide"
    const val EVENT_KEY_SEARCH_SOURCES = "search_sources"
    const val EVENT_KEY_CREATE_NOTE = "add_note"
    const val EVENT_KEY_CREATE_PROJECT = "create_project"
    const val EVENT_KEY_EDIT_PROJECT = "edit_project"
    const val EVENT_KEY_ARCHIVE_PROJECT = "archive_project"
    const val EVENT_KEY_UNARCHIVE_PROJECT = "unarchive_project"
    const val EVENT_KEY_DELETE_PROJECT = "delete_project"
    const val EVENT_KEY_CHECKLIST_CATEGORY_UPDATE = "update_checklist_category"
    const val EVENT_KEY_CHECKLIST_ITEM_ADD = "add_checklist_item"
    const val EVENT_KEY_CHECKLIST_ITEM_EDIT = "edit_checklist_item"
    const val EVENT_KEY_CHECKLIST_ITEM_DELETE = "delete_checklist_item"
    const val EVENT_KEY_CHECKLIST_ITEM_SHOW = "show_checklist_item"
    const val EVENT_KEY_CHECKLIST_ITEM_HIDE = "hide_checklist_item"
    const val EVENT_KEY_CHECKLIST_ITEM_STATUS = "checklist_item_status"
    const val EVENT_KEY_EDIT_SECTION_TITLE = "edit_section_title"
    const val EVENT_KEY_CHECKLIST_EDIT_SECTION_TITLE = "checklist_edit_section_title"
    const val EVENT_KEY_CHECKLIST_ITEM_REARRANGE = "checklist_item_rearrange"
    const val EVENT_KEY_DELETE_NOTE = "delete_note"
    const val EVENT_KEY_EDIT_NOTE = "edit_note"
    const val EVENT_KEY_ADD_MILESTONE = "add_milestone"
    const val EVENT_KEY_DELETE_MILESTONE = "delete_milestone"
    const val EVENT_KEY_ADD_NOTE_ATTACHMENT = "add_note_attachment"
    /**
     * The constant says DELETE but the value says remove. Because const values are inlined,
     * renaming the constant changes nothing recorded, while editing the value changes the event
     * name at every use.
     */
    const val EVENT_KEY_DELETE_NOTE_ATTACHMENT = "remove_note_attachment"
    /**
     * Note-clipper actions have their own keys, separate from add_note and add_note_attachment, so
     * the same action taken from the clipper is counted under a different name.
     */
    const val EVENT_KEY_NOTE_CLIPPER_CREATE_NOTE = "note_clipper_create_note"
    const val EVENT_KEY_NOTE_CLIPPER_ADD_NOTE_ATTACHMENT = "note_clipper_add_note_attachment"
    const val EVENT_KEY_WRITERS_GUIDE_VIEW_ASSETS_FOR_LESSON = "view_assets_for_lesson"
    const val EVENT_KEY_VIEW_SOURCES_RESULT = "view_source_result"
    const val EVENT_KEY_PROJECT_SORT_OPTIONS = "project_sort_options"
    const val EVENT_KEY_CITATION_EMAIL = "email_citation"
    const val EVENT_KEY_CITATION_ADD = "add_citation"
    const val EVENT_KEY_CITATION_DELETE = "delete_citation"
    const val EVENT_KEY_CHECK_APP_UPDATES = "check_app_updates"
    const val EVENT_KEY_BOOKMARK_ADD = "add_bookmark"
    const val EVENT_KEY_BOOKMARK_REMOVE = "remove_bookmark"
    const val EVENT_KEY_APP_SHORTCUTS = "app_shortcuts"

    /* Param Key */

    const val PARAM_KEY_SCREEN_NAME = "screen_name"
    /**
     * Parameter keys are also snake_case. They name fields only; the values paired with them are
     * supplied by the code that records an event.
     */
    const val PARAM_KEY_QUESTION_ID = "question_id"
    const val PARAM_KEY_QUESTION_NAME = "question_name"
    const val PARAM_KEY_MODULE_ID = "module_id"
    const val PARAM_KEY_LOCAL_TIME_ZONE = "local_time_zone"
    const val PARAM_KEY_LOCAL_TIME_STAMP = "local_time_stamp"
    const val PARAM_KEY_GMT_TIME_STAMP = "gmt_time_stamp"
    const val PARAM_KEY_ADVANCE_SEARCH_FIELD = "adv_search_field"
    const val PARAM_KEY_ADVANCE_SEARCH_CONDITION = "adv_search_condition"
    const val PARAM_KEY_ADVANCE_SEARCH_FULL_TEXT = "adv_search_full_text"
    const val PARAM_KEY_CITATION_STYLE = "citation_style"
    const val PARAM_KEY_SEARCH_FIELD = "search_field"
    const val PARAM_KEY_DATABASE = "database"
    const val PARAM_KEY_SEARCH_TYPE = "search_type"
    const val PARAM_KEY_SEARCH_SUB_TYPE = "search_sub_type"
    const val PARAM_KEY_DELIVERY = "delivery"
    const val PARAM_KEY_CATEGORY_TITLE = "category_title"
    const val PARAM_KEY_CATEGORY_ID = "category_id"
    const val PARAM_KEY_PROJECT_ID = "project_id"
    const val PARAM_KEY_PROJECT_TYPE = "project_type"
    const val PARAM_KEY_DUE_DATE = "due_date"
    const val PARAM_KEY_DUE_TIME = "due_time"
    /**
     * The constant name spells CALENDER and the value spells calendar. Code refers to the name,
     * while recorded data shows the value.
     */
    const val PARAM_KEY_ADD_TO_CALENDER = "add_to_calendar"
    const val PARAM_KEY_EMAIL_ALERTS = "email_alerts"
    const val PARAM_KEY_PAPER_LENGTH = "paper_length"
    const val PARAM_KEY_LENGTH_TYPE = "length_type"
    const val PARAM_KEY_MILESTONE_NAME = "milestone_name"
    const val PARAM_KEY_HAS_DESCRIPTION = "has_description"
    const val PARAM_KEY_USER_ID = "user_id"
    const val PARAM_KEY_USER_TYPE = "user_type"
    const val PARAM_KEY_ORGANIZATION_NAME = "organization_name"
    const val PARAM_KEY_ORGANIZATION_ID = "organization_id"
    const val PARAM_KEY_INSTITUTION_NAME = "institution_name"
    const val PARAM_KEY_INSTITUTION_ID = "institution_id"
    const val PARAM_KEY_MILESTONE_ID = "milestone_id"
    /**
     * The singular and plural keys below are distinct strings, so a query on attachment_type does
     * not match parameters recorded under attachment_types.
     */
    const val PARAM_KEY_ATTACHMENT_TYPE = "attachment_type"
    const val PARAM_KEY_ATTACHMENT_TYPES = "attachment_types"
    const val PARAM_KEY_RESPONSE_STATUS = "response_status"
    /**
     * debug and environment are plain keys like the rest. Nothing here fixes what values go with
     * them or restricts them to any build.
     */
    const val PARAM_KEY_DEBUG = "debug"
    const val PARAM_KEY_ENVIRONMENT = "environment"
    const val PARAM_KEY_NOTE_NAME = "note_name"
    const val PARAM_KEY_NOTE_ID = "note_id"
    const val PARAM_KEY_NOTE_COLOR = "note_color"
    const val PARAM_KEY_CONTENT_VALUE = "content_value"
    const val PARAM_KEY_SECONDARY_CONTENT_VALUE = "secondary_content_value"
    const val PARAM_KEY_PROJECT_NAME = "project_name"
    const val PARAM_KEY_CITATION_ID = "citation_id"
  /**
   * This value is camelCase, unlike the snake_case values above, so anything that matches it must
   * use this exact spelling and case.
   */
  const val PARAM_KEY_IS_ACCESSIBILITY_ENABLED = "isAccessibilityEnabled"
}
