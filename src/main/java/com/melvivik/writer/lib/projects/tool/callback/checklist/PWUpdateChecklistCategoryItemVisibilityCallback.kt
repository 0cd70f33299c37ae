package com.melvivik.writer.lib.projects.tool.callback.checklist

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse

/**
 * Interface for reporting events related to a request to update a Checklist Category Item's visibility
 */
interface PWUpdateChecklistCategoryItemVisibilityCallback {
    /**
     * Called upon completing the visibility update
     *
     * @param response the [PWChecklistResponse.UpdateChecklistCategoryItemVisibilityResponse]
     */
    fun onUpdateChecklistCategoryItemVisibilitySuccess(response: PWChecklistResponse.UpdateChecklistCategoryItemVisibilityResponse)

    /**
     * Called to report an error while updating the Checklist Category Item visibility
     *
     * @param errorEvent the [PWErrorEvent]
     */
    fun onUpdateChecklistCategoryItemVisibilityError(errorEvent: PWErrorEvent)
}
