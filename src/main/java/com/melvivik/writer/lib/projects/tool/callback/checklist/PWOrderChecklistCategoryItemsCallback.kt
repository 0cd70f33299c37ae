package com.melvivik.writer.lib.projects.tool.callback.checklist

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse

/**
 * Interface for reporting events related to the ordering of Checklist Category Items
 */
interface PWOrderChecklistCategoryItemsCallback {
    /**
     * Called upon completing the order operation
     *
     * @param response the [PWChecklistResponse.OrderChecklistCategoryItemsResponse]
     */
    fun onOrderChecklistCategoryItemsSuccess(response: PWChecklistResponse.OrderChecklistCategoryItemsResponse)

    /**
     * Called to report an error while ordering the Checklist Category Items
     *
     * @param errorEvent the [PWErrorEvent]
     */
    fun onOrderChecklistCategoryItemError(errorEvent: PWErrorEvent)
}
