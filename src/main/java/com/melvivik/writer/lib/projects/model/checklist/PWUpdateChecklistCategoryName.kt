/*
 * Carries a checklist category's new name and its uid, serialized by Gson under the keys
 * categoryName and userCategoryUid; the constructor sets both values.
 */
package com.melvivik.writer.lib.projects.model.checklist

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PWUpdateChecklistCategoryName {
    @Expose
    @SerializedName("categoryName")
    private var categoryName: String

    @Expose
    @SerializedName("userCategoryUid")
    private var userCategoryUid: String

    constructor(categoryName: String, userCategoryUid: String) {
        this.categoryName = categoryName
        this.userCategoryUid = userCategoryUid
    }
}
