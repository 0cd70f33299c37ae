/*
 * Shows a project's checklist categories as a vertical stack of CustomChecklistCategoryLayout rows
 * inside an inflated inner container. setChecklist stores the project id, categories and listener,
 * then rebuilds the rows, passing each the same project id, listener and add-items flag and
 * expanding only rows whose category id matches the requested one. The other public methods work
 * only on rows already built: updateSubViewStates collapses other expanded rows, refreshLayout
 * asks rows to redraw, and getChildView reaches into one row. So they have nothing to act on until
 * setChecklist has run.
 */
package com.melvivik.writer.base.util.ui.project

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.melvivik.writer.base.R
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory

class CustomChecklistsLayout : LinearLayout {

    companion object {
        val TAG = CustomChecklistsLayout::class.java.simpleName
    }

    private var mProjectId: String = ""
    private var mChecklistCategories: List<PWChecklistCategory>? = null
    private var mListener: CustomChecklistCategoryLayout.CustomChecklistCategoryLayoutListener? = null
    /**
     * Inner container from the inflated layout that holds the category rows; null only if the
     * layout lacks that id.
     */
    private var mCategoriesLinearLayout: LinearLayout? = null

    constructor(context: Context) : super(context) {
        initializeView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initializeView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initializeView(context)
    }

    private fun initializeView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.custom_checklists_layout, this, true)
        mCategoriesLinearLayout = findViewById(R.id.customChecklistsLayout_mainLinearLayout)
    }

    fun setChecklist(
        projectId: String,
        checklists: List<PWChecklistCategory>?,
        expandedChecklistCategoryId: String? = null,
        listener: CustomChecklistCategoryLayout.CustomChecklistCategoryLayoutListener? = null,
        canAddCategoryItems: Boolean = true
    ) {

        mProjectId = projectId
        mChecklistCategories = checklists
        mListener = listener

        updateLayout(expandedChecklistCategoryId, canAddCategoryItems)
    }

    private fun updateLayout(
        expandedChecklistCategoryId: String? = null,
        canAddCategoryItems: Boolean = true
    ) {

        // Old rows are dropped first so repeated setChecklist calls replace rather than append; a
        // null or empty list leaves the container empty.
        mCategoriesLinearLayout?.removeAllViews()

        if (!mChecklistCategories.isNullOrEmpty()) {
            for (checklistCategory in mChecklistCategories!!) {
                val checklistCategoryLayout = CustomChecklistCategoryLayout(context)
                // A row starts expanded only when an id was given and equals its category id, e.g.
                // id "b" over categories a, b, c expands only b, and a null id expands none.
                val isCategoryExpanded = if (expandedChecklistCategoryId == null) {
                    false
                } else {
                    if (checklistCategory.categoryId == expandedChecklistCategoryId) {
                        true
                    } else {
                        false
                    }
                }
                checklistCategoryLayout.setChecklistCategory(
                    mProjectId,
                    checklistCategory,
                    mListener,
                    isCategoryExpanded,
                    canAddCategoryItems
                )
                mCategoriesLinearLayout?.addView(checklistCategoryLayout)
            }
        }
    }

    /**
     * Returns the category text view of the row at the given index, or null when there is no row
     * there or it has no such view.
     */
    fun getChildView(childAt: Int): View? {

        val childView = mCategoriesLinearLayout?.getChildAt(childAt)
        return childView?.findViewById<TextView>(R.id.customChecklistCategoryLayout_categoryEditTextView)
    }
    /**
     * Collapses, by toggling, each expanded row whose category id differs from the given one, so
     * the matching row keeps its state; collapsed rows and rows with a null id are left alone.
     */
    fun updateSubViewStates(expandedChecklistCategory: PWChecklistCategory) {

        val childViewCount = mCategoriesLinearLayout?.childCount ?: 0

        if (childViewCount >= 0) {
            for (childViewIndex in 0..childViewCount) {
                val childView = mCategoriesLinearLayout?.getChildAt(childViewIndex)
                if (childView is CustomChecklistCategoryLayout) {
                    if (childView.isExpanded() == true) {
                        if ((childView.getCategoryId() != null) && (childView.getCategoryId() != expandedChecklistCategory.categoryId)) {
                            childView.toggleCategoryItemsView()
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks each existing row to refresh its own view without rebuilding rows or re-reading the
     * stored category list.
     */
    fun refreshLayout() {

        val childViewCount = mCategoriesLinearLayout?.childCount ?: 0

        if (childViewCount >= 0) {
            for (childViewIndex in 0..childViewCount) {
                val childView = mCategoriesLinearLayout?.getChildAt(childViewIndex)
                if (childView is CustomChecklistCategoryLayout) {
                    childView.refreshCategoryView()
                }
            }
        }
    }
}
