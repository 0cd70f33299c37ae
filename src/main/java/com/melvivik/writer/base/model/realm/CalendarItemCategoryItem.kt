package com.melvivik.writer.base.model.realm

import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey

/**
 * Indexed fields speed up Realm queries filtering by item UID, category or project.
 */
open class CalendarItemCategoryItem(

        // used for primary key
        @PrimaryKey
        var categoryItemId: String? = null,

        // UID of the category item
        @Index
        var categoryItemUid: String? = null,

        // identifier of the category the item is part of
        @Index
        var categoryId: String? = null,

        // identifier of the project
        @Index
        var projectId: String? = null,

        // calendar event ID, -1 when not set
        var categoryItemEventId: Int = -1,

        // flag that indicates if the category item has been added to the calendar
        var addedToCalendar: Boolean = false

) : RealmObject() {

    /**
     * No-arg constructor for Realm, with the same defaults as the primary one, so event ID starts
     * at -1.
     */
    constructor() : this(null,null,null,
            null,-1,false) {

    }

}
