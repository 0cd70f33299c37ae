package com.melvivik.writer.lib.projects.tool.callback.checklist

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse

/**
 * Interface for reporting events related to a request to update a Checklist Category Item as complete
 */
interface PWUpdateChecklistCategoryItemCompleteCallback {
    /**
     * Called upon completing the update as complete
     *
     * @param response the [PWChecklistResponse.UpdateChecklistCategoryItemCompleteResponse]
     */
    fun onUpdateChecklistCategoryItemCompleteSuccess(response: PWChecklistResponse.UpdateChecklistCategoryItemCompleteResponse)

    /**
     * Called to report an error while updating the Checklist Category Item as complete
     *
     * @param errorEvent the [PWErrorEvent]
     */
    fun onUpdateChecklistCategoryItemCompleteError(errorEvent: PWErrorEvent)
}
