package com.melvivik.writer.lib.projects.tool.callback.checklist

import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory

/**
 * Interface for reporting events related to the request of a list of Checklist Categories
 */
interface PWRequestChecklistCallback {
    /**
     * Called upon completing the Checklist request
     *
     * @param checklistCategories the [List] of [PWChecklistCategory]s
     */
    fun onRequestChecklistSuccess(checklistCategories: List<PWChecklistCategory>)

    /**
     * Called to report an error while requesting the Checklist
     *
     * @param errorEvent the [PWErrorEvent]
     */
    fun onRequestChecklistError(errorEvent: PWErrorEvent)
}
