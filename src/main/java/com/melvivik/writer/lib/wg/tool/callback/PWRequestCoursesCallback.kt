/*
 * Given to PWWritersGuideService.requestCourses and forwarded to the controller; success takes the
 * courses response, and errors may be null.
 */
package com.melvivik.writer.lib.wg.tool.callback

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.wg.model.PWCoursesResponse

interface PWRequestCoursesCallback {

    fun onRequestCoursesSuccess(coursesResponse : PWCoursesResponse)

    fun onRequestCoursesError(errorEvent : PWErrorEvent?)
}
