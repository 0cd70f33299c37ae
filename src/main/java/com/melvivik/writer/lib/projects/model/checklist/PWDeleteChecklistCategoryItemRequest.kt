/*
 * Builds a list of entries, each holding an item uid, a user id and a deleted flag that is always
 * true. The builder starts with one entry and adds more in call order.
 */
package com.melvivik.writer.lib.projects.model.checklist

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PWDeleteChecklistCategoryItemRequest {
    class Builder(itemUid: String, userId: String) {
        private val deleteCategoryItems: MutableList<PWDeleteChecklistCategoryItemRequest>

        init {
            deleteCategoryItems = ArrayList()
            deleteCategoryItems.add(PWDeleteChecklistCategoryItemRequest(itemUid, userId))
        }

        /**
         * Appends one more entry and returns this builder so calls can be chained; duplicate uids
         * are not filtered out.
         */
        fun addMoreItem(itemUid: String, userId: String): Builder {
            deleteCategoryItems.add(PWDeleteChecklistCategoryItemRequest(itemUid, userId))
            return this
        }

        /**
         * Returns the builder's own list rather than a copy, so it always holds at least the first
         * entry.
         */
        fun build(): List<PWDeleteChecklistCategoryItemRequest> {
            return deleteCategoryItems
        }
    }

    @Expose
    @SerializedName("userQuestionUid")
    var itemUid: String
        private set

    @Expose
    @SerializedName("userId")
    var userId: String
        private set

    @Expose
    @SerializedName("deleted")
    private val isDeleted: Boolean = true

    /**
     * The constructor is private, so entries can only be made through Builder.
     */
    private constructor(itemUid: String, userId: String) {
        this.itemUid = itemUid
        this.userId = userId
    }
}
