package com.melvivik.writer.base.model.calendar

/**
* Events to interact with the calendar
*/
enum class CalendarEvent {

    /**
     * Each value is exactly one of these three calendar operations.
     */
    MODE_CREATE,            // to create an event in the calendar
    MODE_UPDATE,            // to update/reschedule an event in the calendar
    MODE_DELETE,            // to delete an event from the calendar
}
