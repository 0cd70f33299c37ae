package com.melvivik.writer.lib.projects.tool.callback.checklist

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse

/**
 * Interface for reporting events related to a request to update a Checklist Category Name
 */
interface PWUpdateChecklistCategoryNameCallback {
    /**
     * Called upon completing the update
     *
     * @param response the [PWChecklistResponse.UpdateChecklistCategoryNameResponse]
     */
    fun onUpdateChecklistCategoryNameSuccess(response: PWChecklistResponse.UpdateChecklistCategoryNameResponse)

    /**
     * Called to report an error while updating the Checklist Category name
     *
     * @param error the [PWErrorEvent]
     */
    fun onUpdateChecklistCategoryNameError(error: PWErrorEvent)
}
