/*
 * Carries one checklist category row between components as a Parcelable, together with its mode,
 * ids, order and position. One constructor wraps an existing PWChecklistCategoryItem. The other
 * builds an add-mode row from ids and an order. The parcel only carries the fields that
 * writeToParcel writes.
 */
package com.melvivik.writer.base.model.project

import android.os.Parcel
import android.os.Parcelable
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategoryItem

class ProjectChecklistCategoryItem() : Parcelable {

    var checklistCategoryItem: PWChecklistCategoryItem? = null
    /**
     * NO_TASKS is the mode until a constructor sets another.
     */
    var itemMode = CategoryItem.Mode(CategoryItem.Mode.CATEGORY_ITEM_MODE_NO_TASKS)
    var categoryId: String? = null
    var checklistId: String? = null
    var projectId: String? = null
    var itemOrder = 0
    var itemUid: String? = null
    /**
     * -1 means no position has been set yet.
     */
    var itemCurrentPosition = -1
    var isEnabled = true
    var disabledMessage = ""

    constructor(checklistCategory: PWChecklistCategoryItem?, itemMode: CategoryItem.Mode, projectId: String) : this() {

        this.checklistCategoryItem = checklistCategory
        this.itemMode = itemMode
        this.projectId = projectId
    }

    /**
     * Always sets ADD mode. isEnabled and disabledMessage are not parcelled, so a copy read from a
     * parcel returns to true and "".
     */
    constructor(categoryId: String,
                checklistId: String,
                itemOrder: Int,
                projectId: String,
                isEnabled: Boolean = true,
                disabledMessage: String = "") : this() {

        this.itemMode = CategoryItem.Mode(CategoryItem.Mode.CATEGORY_ITEM_MODE_ADD)
        this.categoryId = categoryId
        this.checklistId = checklistId
        this.itemOrder = itemOrder
        this.projectId = projectId
        this.isEnabled = isEnabled
        this.disabledMessage = disabledMessage
    }

    /**
     * Values must be read in the exact order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this() {

        // The safe cast gives null when no PWChecklistCategoryItem was written.
        checklistCategoryItem = parcel.readValue(PWChecklistCategoryItem::class.java.classLoader) as? PWChecklistCategoryItem
        // The hard cast relies on writeToParcel having written a non-null Mode, which holds
        // because itemMode is non-null.
        itemMode = parcel.readValue(CategoryItem.Mode::class.java.classLoader) as CategoryItem.Mode
        categoryId = parcel.readString()
        checklistId = parcel.readString()
        projectId = parcel.readString()
        itemOrder = parcel.readInt()
        itemUid = parcel.readString()
        itemCurrentPosition = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(checklistCategoryItem)
        parcel.writeValue(itemMode)
        parcel.writeString(categoryId)
        parcel.writeString(checklistId)
        parcel.writeString(projectId)
        parcel.writeInt(itemOrder)
        parcel.writeString(itemUid)
        parcel.writeInt(itemCurrentPosition)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProjectChecklistCategoryItem> {

        override fun createFromParcel(parcel: Parcel): ProjectChecklistCategoryItem {
            return ProjectChecklistCategoryItem(parcel)
        }

        override fun newArray(size: Int): Array<ProjectChecklistCategoryItem?> {
            return arrayOfNulls(size)
        }
    }
}
