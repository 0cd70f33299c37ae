package com.melvivik.writer.lib.projects.tool.callback.checklist

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse

/**
 * Interface for reporting events related to a request to update a Checklist Category Item
 */
interface PWUpdateChecklistCategoryItemCallback {
    /**
     * Called upon completing the update
     *
     * @param response the [PWChecklistResponse.UpdateChecklistCategoryItemResponse]
     */
    fun onUpdateChecklistCategoryItemSuccess(response: PWChecklistResponse.UpdateChecklistCategoryItemResponse)

    /**
     * Called to report an error while updating the Checklist Category Item
     *
     * @param errorEvent the [PWErrorEvent]
     */
    fun onUpdateChecklistCategoryItemError(errorEvent: PWErrorEvent)
}
