package com.melvivik.writer.lib.projects.tool.callback.checklist

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse

/**
 * Interface for reporting events related to the updating of a Checklist Category
 */
interface PWUpdateChecklistCategoryCallback {
    /**
     * Called upon completing the update
     *
     * @param response the [PWChecklistResponse.UpdateChecklistCategoryResponse]
     */
    fun onUpdateChecklistCategorySuccess(response: PWChecklistResponse.UpdateChecklistCategoryResponse)

    /**
     * Called to report an error while updating the Checklist Category
     *
     * @param errorEvent the [PWErrorEvent]
     */
    fun onUpdateChecklistCategoryError(errorEvent: PWErrorEvent)
}
