package com.melvivik.writer.base.model.realm

import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey

/**
 * projectId is indexed so a project's milestones can be queried quickly.
 */
open class CalendarItemMilestone(

        // used for primary key
        @PrimaryKey
        var milestoneId: String? = null,

        // identifier of the project the milestone is part of
        @Index
        var projectId: String? = null,

        // calendar event ID, -1 when not set
        var milestoneEventId: Int = -1,

        // flag that indicates if the milestone has been added to the calendar
        var addedToCalendar: Boolean = false

) : RealmObject() {

    /**
     * No-arg constructor for Realm; defaults match the primary constructor.
     */
    constructor() : this(null,null,-1,false) {

    }

}
