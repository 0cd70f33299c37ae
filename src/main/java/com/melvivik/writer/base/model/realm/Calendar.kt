package com.melvivik.writer.base.model.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Open so Realm can generate its proxy subclass; calendarId is unique per row.
 */
open class Calendar(

        // used for primary key
        @PrimaryKey
        var calendarId: String? = null,

        // flag representing if the calendar is available
        var isCalendarAvailable: Boolean = false

) : RealmObject() {

    constructor() : this(null,false) {

    }

}
