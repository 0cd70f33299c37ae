/*
 * Holds the compile-time strings the app shares across components: the extra key for the selected
 * project, intent action names used by the app widget, by its broadcasts and by launcher
 * shortcuts, and the addresses of legal, help and contact pages.
 */
package com.melvivik.writer.base.conf

object ConfigurationsCommon {

    //App Widget keys and receiver messages
    const val APP_WIDGET_KEY_SELECTED_PROJECT = "app_widget_key_selected_project"

    //Actions for launch our app
    const val APP_WIDGET_ACTION_REFRESH_ALARM = "com.melvivik.writer.action.widget.ACTION_REFRESH_ALARM"
    /**
     * Android matches intent actions by exact string, so changing any of these values disconnects
     * every sender and receiver that still uses the old text.
     */
    const val APP_WIDGET_ACTION_OPEN_PROJECT_DETAILS_DUE_PROJECT = "com.melvivik.writer.action.widget.OPEN_PROJECT_DETAILS_DUE_PROJECT"
    const val APP_WIDGET_ACTION_OPEN_PROJECT_DETAILS_DUE_TASK = "com.melvivik.writer.action.widget.OPEN_PROJECT_DETAILS_DUE_TASK"

    // App Widget broadcast messages
    const val APP_WIDGET_BROADCAST_ACTION_APPWIDGET_PROJECTS_UNAUTHORIZED = "com.melvivik.writer.base.tool.action.broadcast.widget.projects_app_widget_unauthorized"
    /**
     * These broadcast actions share one prefix and differ only in their final part: unauthorized,
     * error, empty list and refresh.
     */
    const val APP_WIDGET_BROADCAST_ACTION_APPWIDGET_PROJECTS_ERROR = "com.melvivik.writer.base.tool.action.broadcast.widget.projects_app_widget_error"
    const val APP_WIDGET_BROADCAST_ACTION_APPWIDGET_PROJECTS_EMPTY = "com.melvivik.writer.base.tool.action.broadcast.widget.projects_app_widget_empty_list"
    const val APP_WIDGET_BROADCAST_ACTION_APPWIDGET_PROJECTS_REFRESH = "com.melvivik.writer.base.tool.action.broadcast.widget.projects_app_widget_refresh"

    /**
     * Shortcut actions use the same action namespace as the widget launch actions above.
     */
    const val SHORT_CUT_ACTION_OPEN_PROJECTS = "com.melvivik.writer.action.OPEN_PROJECTS"
    const val SHORT_CUT_ACTION_OPEN_NOTEBOOK = "com.melvivik.writer.action.OPEN_NOTEBOOK"
    const val SHORT_CUT_ACTION_OPEN_SOURCES = "com.melvivik.writer.action.OPEN_SOURCES"
    const val SHORT_CUT_ACTION_OPEN_SCAN_BARCODE = "com.melvivik.writer.action.OPEN_SCAN_BARCODE"

    // Links to legal, help and contact pages
    const val URL_TERMS_OF_USE = "https://login.example/static/html/EULA.html"
    const val URL_PRIVACY_POLICY = "https://login.example/static/html/PrivacyPolicy.html"
    const val URL_SUPPORT = "https://help.example/stu/en-us/Content/index.htm"
    /**
     * URL_SUPPORT and URL_NEED_HELP currently hold the same page, but they are separate constants,
     * so editing one leaves the other unchanged.
     */
    const val URL_NEED_HELP = "https://help.example/stu/en-us/Content/index.htm"
    const val URL_CONTACT_US = "https://www.company.example/us/contact-us.html"

    const val URL_REGISTER_FOR_ACCESS = "http://www.app.example"

}
