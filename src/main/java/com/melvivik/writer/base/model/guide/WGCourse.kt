/*
 * Groups lessons under the name of a PWCourse as an expandable list entry, and itemType tells
 * course rows (111) from bookmark rows (112).
 */
package com.melvivik.writer.base.model.guide

import com.libs.expandablerecyclerview.models.ExpandableGroup
import com.melvivik.writer.lib.wg.model.PWCourse

/**
* Writers Guide course
**/
class WGCourse (course: PWCourse,
                lessons: MutableList<WGLesson>,
                var itemType: Int = ITEM_TYPE_COURSE) : ExpandableGroup<WGLesson>(course.name, lessons) {

    companion object {

        const val ITEM_TYPE_COURSE = 111
        const val ITEM_TYPE_BOOKMARK = 112
    }
}
