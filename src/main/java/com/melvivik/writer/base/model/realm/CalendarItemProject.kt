package com.melvivik.writer.base.model.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * One row per project, keyed by projectId; -1 event ID means none set.
 */
open class CalendarItemProject(

        // used for primary key
        @PrimaryKey
        var projectId: String? = null,

        // calendar event ID, -1 when not set
        var calendarEventId: Int = -1,

        // flag that indicates if the project has been added to the calendar
        var addedToCalendar: Boolean = false

) : RealmObject() {

    constructor() : this(null,-1,false) {

    }

}
