package com.melvivik.writer.lib.projects.model.checklist

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melvivik.writer.lib.projects.citationmap.ProjectCommon
import java.util.Calendar

class PWUpdateChecklistCategoryItemRequest {
    @Expose
    @SerializedName("userQuestionUid")
    private var itemUid: String

    @Expose
    @SerializedName("userQuestion")
    private var itemTitle: String

    /**
     * Stays null with the two-argument constructor; with Gson's default settings a null field is
     * left out of the JSON.
     */
    @Expose
    @SerializedName("dueDate")
    private var dueDate: String? = null

    /**
     * This constructor can be used to update a checklist item title without sending a due date.
     *
     * @param itemUid  Item id
     * @param itemTitle      Title of the item
     */
    constructor(itemUid: String, itemTitle: String) {
        this.itemUid = itemUid
        this.itemTitle = itemTitle
    }

    /**
     * This constructor can be used to update a checklist item title and its due date
     *
     * @param itemUid  Item id
     * @param itemTitle      Title of the item
     * @param dueDate    Due date
     */
    constructor(itemUid: String, itemTitle: String, dueDate: Calendar) {
        this.itemUid = itemUid
        this.itemTitle = itemTitle
        val date = dueDate.time
        // Only year, month and day are sent; the pattern drops the time of day in dueDate.
        this.dueDate = ProjectCommon.formatDate(date, DUE_DATE_FORMAT)
    }

    companion object {
        private const val DUE_DATE_FORMAT = "yyyy-MM-dd"
    }
}
