package com.melvivik.writer.lib.projects.model.checklist

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PWUpdateChecklistCategoryItemVisibilityRequest {
    @Expose
    @SerializedName("visibleQuestion")
    private var isVisibleCategoryItem: Boolean = false

    @Expose
    @SerializedName("userId")
    private var userId: String

    @Expose
    @SerializedName("userQuestionUid")
    private var itemUid: String

    /**
     * This constructor can be used to set a checklist item visible.
     *
     * @param userId       User id
     * @param itemUid    Item id
     */
    constructor(userId: String, itemUid: String) {
        // Argument order is userId then itemUid, unlike the item update request; both are Strings,
        // so a swap compiles unnoticed.
        this.userId = userId
        this.itemUid = itemUid
        // This form can only show the item; hiding it needs the three-argument constructor with
        // false.
        this.isVisibleCategoryItem = true
    }

    /**
     * This constructor can be used to set a checklist item visible or hidden
     *
     * @param userId       User id
     * @param itemUid    Item id
     * @param isVisibleCategoryItem   boolean, false for hidden, true for visible
     */
    constructor(userId: String, itemUid: String, isVisibleCategoryItem: Boolean) {
        this.userId = userId
        this.itemUid = itemUid
        this.isVisibleCategoryItem = isVisibleCategoryItem
    }
}
