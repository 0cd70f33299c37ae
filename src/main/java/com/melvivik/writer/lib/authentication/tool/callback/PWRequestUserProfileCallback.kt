/*
 * Listener for the user-profile request. RequestUserProfileCallback passes a parsed profile on
 * success and an error event otherwise.
 */
package com.melvivik.writer.lib.authentication.tool.callback

import com.melvivik.writer.lib.authentication.model.PWUserProfile
import com.melvivik.writer.lib.core.net.PWErrorEvent

interface PWRequestUserProfileCallback {
    fun onRequestUserProfileSuccess(userProfile: PWUserProfile)
    fun onRequestUserProfileError(errorEvent: PWErrorEvent)
}
