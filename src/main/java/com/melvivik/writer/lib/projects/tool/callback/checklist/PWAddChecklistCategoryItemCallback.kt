/*
 * Listener contract for adding a checklist category item. AddChecklistCategoryItemCallback calls
 * success at most once with the parsed item, and errors arrive via handleError.
 */
package com.melvivik.writer.lib.projects.tool.callback.checklist

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse

interface PWAddChecklistCategoryItemCallback {

    fun onAddChecklistCategoryItemSuccess(checklistCategoryItemResponse: PWChecklistResponse.AddChecklistCategoryItemResponse)

    fun onAddChecklistCategoryItemError(errorEvent: PWErrorEvent)

}
