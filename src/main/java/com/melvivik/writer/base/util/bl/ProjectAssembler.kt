/*
 * Converts between stored checklist categories and display rows. getChecklistCategoryItems turns a
 * PWChecklistCategory into ProjectChecklistCategoryItem rows; in mode 21 it also drops hidden
 * items, adds an empty placeholder when no rows are left, and puts an add button first, enabled
 * according to the per-category item limit. getChecklistCategory goes the other way: it writes the
 * rows' wrapped items back into the matching category in place.
 */
package com.melvivik.writer.base.util.bl

import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.model.project.CategoryItem
import com.melvivik.writer.base.model.project.ProjectChecklistCategoryItem
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategoryItem

object ProjectAssembler {

    /**
     * Adding is allowed only while a category holds fewer than this many items, counted before
     * visibility filtering.
     */
    private const val MAX_NUMBER_OF_ITEMS_PER_CATEGORY = 14

    private const val MAX_NUMBER_OF_CUSTOM_ITEMS_PER_CATEGORY = 10

    fun getChecklistCategoryItems(checklistCategory: PWChecklistCategory, itemMode: CategoryItem.Mode = CategoryItem.Mode(), projectId: String, canAddCategoryItems: Boolean = true): List<ProjectChecklistCategoryItem> {
        var checklistCategoryItems: List<PWChecklistCategoryItem>
        val projectChecklistCategoryItems = ArrayList<ProjectChecklistCategoryItem>()
        val mode = itemMode.mode

        // Items are ordered by itemOrder parsed as an integer, so a null or non-numeric itemOrder
        // throws; a null item list becomes an empty one.
        checklistCategoryItems = checklistCategory.categoryItems
                ?.sortedBy { it.itemOrder!!.toInt() }
                ?: ArrayList()

        // Remove anything that's not to be displayed
        if (mode == 21) {
            checklistCategoryItems = checklistCategoryItems
                    .filter { it.itemIsVisible }
        }

        for (checklistCategoryItem: PWChecklistCategoryItem in checklistCategoryItems) {
            projectChecklistCategoryItems.add(ProjectChecklistCategoryItem(checklistCategoryItem, itemMode, projectId))
        }

        // Add in the EMPTY view
        if (projectChecklistCategoryItems.isEmpty() && mode == 21) {
            projectChecklistCategoryItems.add(ProjectChecklistCategoryItem())
        }

        // Add in the ADD button
        if (mode == 21) {
            // Gives the add button an order after every listed item, e.g. 3 items give 4000, even
            // though the button is inserted at index 0 of the list.
            val order = (checklistCategoryItems.size + 1) * 1000
            var btnText = WriterApplication.getInstance().applicationContext.getString(R.string.fragmentProjectDetails_addTaskButtonDisabledMessage)

            // The limit counts every stored item, hidden ones included, so 14 items with 2 of them
            // hidden still block adding.
            if (!shouldAllowAdd(checklistCategory.categoryItems!!)) {
                btnText = WriterApplication.getInstance().applicationContext.getString(R.string.fragmentProjectDetails_maxTasksReachedMessage)
            }

            // The button is enabled only when the category is under the limit and the caller
            // allows adding; the button text reflects only the limit.
            val allowAdd = (shouldAllowAdd(checklistCategory.categoryItems!!) && canAddCategoryItems)
            val addButton = ProjectChecklistCategoryItem(checklistCategory.categoryId!!, checklistCategory.checklistId!!, order, projectId, allowAdd, btnText)

            projectChecklistCategoryItems.add(0, addButton)
        }

        return projectChecklistCategoryItems
    }

    private fun shouldAllowAdd(categoryItems: List<PWChecklistCategoryItem>): Boolean {
        if (categoryItems.size < MAX_NUMBER_OF_ITEMS_PER_CATEGORY) {
            return true
        } else {
            return false
        }
    }

    /**
     * Changes the first category whose id matches, replacing its items with the ones wrapped by
     * the given rows, and returns it; if no id matches it returns null and changes nothing.
     */
    fun getChecklistCategory(projectChecklist: ArrayList<PWChecklistCategory>,
                             categoryId: String,
                             projectChecklistCategoryItems: List<ProjectChecklistCategoryItem>): PWChecklistCategory? {
        for (checklistCategory: PWChecklistCategory in projectChecklist) {
            if (checklistCategory.categoryId == categoryId) {
                checklistCategory.categoryItems = getItems(projectChecklistCategoryItems)
                return checklistCategory
            }
        }

        return null
    }

    /**
     * Turns a list of projectChecklistCategoryItems into list of checklistCategoryItems
     */
    private fun getItems(projectChecklistCategoryItems: List<ProjectChecklistCategoryItem>): List<PWChecklistCategoryItem> {
        val items = ArrayList<PWChecklistCategoryItem>()

        // Rows with a null checklistCategoryItem are dropped, so only rows that carry an item are
        // written back.
        projectChecklistCategoryItems
                .filter { it.checklistCategoryItem != null }
                .forEach { items.add(it.checklistCategoryItem!!) }

        return items
    }
}
