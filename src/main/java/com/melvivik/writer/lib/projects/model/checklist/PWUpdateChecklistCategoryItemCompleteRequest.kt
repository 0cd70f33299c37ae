package com.melvivik.writer.lib.projects.model.checklist

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PWUpdateChecklistCategoryItemCompleteRequest {
    @Expose
    @SerializedName("complete")
    private var isItemComplete: Boolean = false

    @Expose
    @SerializedName("userId")
    private var userId: String

    @Expose
    @SerializedName("userQuestionUid")
    private var itemUid: String

    /**
     * This constructor can be used to mark a checklist item completed
     *
     * @param userId   User id
     * @param itemUid  checklist category item id
     */
    constructor(userId: String, itemUid: String) {
        // Argument order is userId then itemUid, the reverse of the delete builder; both are
        // Strings, so a swap compiles unnoticed.
        this.userId = userId
        this.itemUid = itemUid
        // This form can only mark complete; clearing completion needs the three-argument
        // constructor.
        this.isItemComplete = true
    }

    /**
     * This constructor can be used to mark a checklist item completed or not completed
     *
     * @param userId   User id
     * @param itemUid  checklist category item id
     * @param isItemComplete     completed
     */
    constructor(userId: String, itemUid: String, isItemComplete: Boolean) {
        this.userId = userId
        this.itemUid = itemUid
        this.isItemComplete = isItemComplete
    }
}
