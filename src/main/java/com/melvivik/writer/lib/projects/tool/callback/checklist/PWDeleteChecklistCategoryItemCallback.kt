package com.melvivik.writer.lib.projects.tool.callback.checklist

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse

/**
 * Interface for reporting events related to the deletion of a Checklist Category Item
 */
interface PWDeleteChecklistCategoryItemCallback {
    /**
     * Called upon completing the Checklist Category Item deletion operation
     *
     * @param response the [PWChecklistResponse.DeleteChecklistCategoryItemResponse]
     */
    fun onDeleteChecklistCategoryItemSuccess(response: PWChecklistResponse.DeleteChecklistCategoryItemResponse)

    /**
     * Called to report an error while deleting the Checklist Category Item
     *
     * @param errorEvent the [PWErrorEvent]
     */
    fun onDeleteChecklistCategoryItemError(errorEvent: PWErrorEvent)
}
