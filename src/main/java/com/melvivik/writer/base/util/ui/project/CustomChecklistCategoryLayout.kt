/*
 * Shows one checklist category as a header with a title, a completed-of-total count, a completed
 * icon and an edit button, plus a list of the category's items that expands and collapses. A
 * caller first calls setChecklistCategory, which stores the project id, category, expanded flag
 * and add permission and then runs updateLayout to fill the text, accessibility descriptions,
 * click handlers and list. Clicks on the main layout toggle the expanded state: the adapter is
 * refilled or emptied, and the listener is told the new state. Clicks on the edit button, and
 * every callback from the item adapter, are passed on to the same optional listener.
 * refreshCategoryView recomputes only the count indicators.
 */
package com.melvivik.writer.base.util.ui.project

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvivik.writer.base.R
import com.melvivik.writer.base.adapter.project.AdapterChecklistCategoryItem
import com.melvivik.writer.base.model.project.ProjectChecklistCategoryItem
import com.melvivik.writer.base.util.bl.ProjectAssembler
import com.melvivik.writer.base.util.ui.DividerItemDecoration
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategoryItem

/**
 * The view is its own click listener. It registers itself on the edit button and the main layout
 * only inside updateLayout, so no clicks are handled until a category has been set.
 */
class CustomChecklistCategoryLayout: LinearLayout, View.OnClickListener {

    companion object {
        /**
         * Tag used by every Log.d call in this class.
         */
        val TAG = CustomChecklistCategoryLayout::class.java.simpleName
    }

    /**
     * Null until setChecklistCategory runs. updateLayout, updateContentDescription and
     * updateCategoryItems do nothing while it is null.
     */
    private var mChecklistCategory: PWChecklistCategory? = null
    /**
     * Expanded state. When true and a category is set, the adapter holds the item rows and the
     * list and divider are visible. It is flipped by toggleCategoryItemsView and read through
     * isExpanded.
     */
    private var mShowCategoryItems: Boolean = false
    /**
     * Passed to ProjectAssembler when item rows are built. It stays empty until
     * setChecklistCategory is called.
     */
    private var mProjectId: String = ""
    /**
     * Passed to ProjectAssembler as canAddCategoryItems each time the list is filled.
     */
    private var mCanAddCategoryItems: Boolean = true

    /**
     * Assigned in each constructor before initializeView, so it exists before any update method
     * can run. The same adapter instance is reused across every expand and collapse.
     */
    private lateinit var mAdaptorChecklistCategoryItem: AdapterChecklistCategoryItem

    /**
     * This field and the view fields below are looked up once in initializeView and always
     * accessed with safe calls.
     */
    private var mCategoryMainLayout: LinearLayout? = null
    private var mCategoryTitle: TextView? = null
    private var mRecyclerDividerView: View? = null
    private var mCategoryItemCount: TextView? = null
    private var mCategoryEditButton: LinearLayout? = null
    private var mCategoryCompleted: ImageView? = null

    private var mCategoryItemsRecyclerView: RecyclerView? = null

    /**
     * Receives category events and the item events relayed from the adapter. While it is null, all
     * of these events are dropped.
     */
    private var mListener: CustomChecklistCategoryLayoutListener? = null

    /**
     * Implementers also get the item-level callbacks of the parent interface, which the adapter
     * relay in each constructor calls on this listener.
     */
    interface CustomChecklistCategoryLayoutListener: CustomChecklistCategoryItemLayout.CustomChecklistCategoryItemLayoutListener {
        /**
         * isExpanded is the state after the toggle, not before it.
         */
        fun onCategoryStateChanged(checklistCategory: PWChecklistCategory, isExpanded: Boolean)
        fun onCategoryEditButtonClicked(checklistCategory: PWChecklistCategory)
        fun onAddTaskClicked(categoryItem: ProjectChecklistCategoryItem)
    }

    /**
     * Constructor for creating the view in code. It builds the adapter with an empty list and a
     * relay listener, then inflates the layout.
     */
    constructor(context: Context): super(context) {

        val blankList = ArrayList<ProjectChecklistCategoryItem>()
        // The relay reads mListener at the moment each callback fires, so a listener set after
        // construction still receives item events.
        mAdaptorChecklistCategoryItem = AdapterChecklistCategoryItem(blankList, object: AdapterChecklistCategoryItem.AdapterChecklistCategoryItemListener {

            override fun onUpdateCategoryItemRequested(checklistCategoryItem: PWChecklistCategoryItem) {
                Log.d(TAG, "[AdapterChecklistCategoryItem.AdapterChecklistCategoryItemListener]onUpdateCategoryItemRequested()")
                if (mListener != null) {
                    mListener?.onUpdateCategoryItemRequested(checklistCategoryItem)
                }
            }

            override fun onCategoryItemClicked(checklistCategoryItem: PWChecklistCategoryItem) {
                Log.d(TAG, "[AdapterChecklistCategoryItem.AdapterChecklistCategoryItemListener]onCategoryItemClicked()")
                if (mListener != null) {
                    mListener?.onCategoryItemClicked(checklistCategoryItem)
                }
            }

            override fun onVideoItemClicked(categoryItemId: String?, resourceUrl: String?) {
                Log.d(TAG, "[AdapterChecklistCategoryItem.AdapterChecklistCategoryItemListener]onVideoItemClicked()")
                if (mListener != null) {
                    mListener?.onVideoItemClicked(categoryItemId, resourceUrl)
                }
            }

            override fun onUpdateCategoryItemComplete(checklistCategoryItem: PWChecklistCategoryItem, responseStatus: String, debugMessage: String?) {
                Log.d(TAG, "[AdapterChecklistCategoryItem.AdapterChecklistCategoryItemListener]onUpdateCategoryItemComplete()")
                if (mListener != null) {
                    mListener?.onUpdateCategoryItemComplete(checklistCategoryItem, responseStatus, debugMessage)
                }
            }

            override fun onAddTaskClicked(categoryItem: ProjectChecklistCategoryItem) {
                Log.d(TAG, "[AdapterChecklistCategoryItem.AdapterChecklistCategoryItemListener]onAddTaskClicked()")
                if (mListener != null) {
                    mListener?.onAddTaskClicked(categoryItem)
                }
            }

        })

        initializeView(context)
    }

    /**
     * Constructor used for XML inflation. Its setup is the same as the single-argument
     * constructor.
     */
    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {

        val blankList = ArrayList<ProjectChecklistCategoryItem>()
        mAdaptorChecklistCategoryItem = AdapterChecklistCategoryItem(blankList, object: AdapterChecklistCategoryItem.AdapterChecklistCategoryItemListener {

            override fun onUpdateCategoryItemRequested(checklistCategoryItem: PWChecklistCategoryItem) {
                Log.d(TAG, "[AdapterChecklistCategoryItem.AdapterChecklistCategoryItemListener]onUpdateCategoryItemRequested()")
                if (mListener != null) {
                    mListener?.onUpdateCategoryItemRequested(checklistCategoryItem)
                }
            }

            override fun onCategoryItemClicked(checklistCategoryItem: PWChecklistCategoryItem) {
                Log.d(TAG, "[AdapterChecklistCategoryItem.AdapterChecklistCategoryItemListener]onCategoryItemClicked()")
                if (mListener != null) {
                    mListener?.onCategoryItemClicked(checklistCategoryItem)
                }
            }

            override fun onVideoItemClicked(categoryItemId: String?, resourceUrl: String?) {
                Log.d(TAG, "[AdapterChecklistCategoryItem.AdapterChecklistCategoryItemListener]onVideoItemClicked()")
                if (mListener != null) {
                    mListener?.onVideoItemClicked(categoryItemId, resourceUrl)
                }
            }

            override fun onUpdateCategoryItemComplete(checklistCategoryItem: PWChecklistCategoryItem, responseStatus: String, debugMessage: String?) {
                Log.d(TAG, "[AdapterChecklistCategoryItem.AdapterChecklistCategoryItemListener]onUpdateCategoryItemComplete()")
                if (mListener != null) {
                    mListener?.onUpdateCategoryItemComplete(checklistCategoryItem, responseStatus, debugMessage)
                }
            }

            override fun onAddTaskClicked(categoryItem: ProjectChecklistCategoryItem) {
                Log.d(TAG, "[AdapterChecklistCategoryItem.AdapterChecklistCategoryItemListener]onAddTaskClicked()")
                if (mListener != null) {
                    mListener?.onAddTaskClicked(categoryItem)
                }
            }

        })

        initializeView(context)
    }

    /**
     * Constructor with a style attribute. Its setup is the same as the other two constructors.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle) {

        val blankList = ArrayList<ProjectChecklistCategoryItem>()
        mAdaptorChecklistCategoryItem = AdapterChecklistCategoryItem(blankList, object: AdapterChecklistCategoryItem.AdapterChecklistCategoryItemListener {

            override fun onUpdateCategoryItemRequested(checklistCategoryItem: PWChecklistCategoryItem) {
                Log.d(TAG, "[AdapterChecklistCategoryItem.AdapterChecklistCategoryItemListener]onUpdateCategoryItemRequested()")
                if (mListener != null) {
                    mListener?.onUpdateCategoryItemRequested(checklistCategoryItem)
                }
            }

            override fun onCategoryItemClicked(checklistCategoryItem: PWChecklistCategoryItem) {
                Log.d(TAG, "[AdapterChecklistCategoryItem.AdapterChecklistCategoryItemListener]onCategoryItemClicked()")
                if (mListener != null) {
                    mListener?.onCategoryItemClicked(checklistCategoryItem)
                }
            }

            override fun onVideoItemClicked(categoryItemId: String?, resourceUrl: String?) {
                Log.d(TAG, "[AdapterChecklistCategoryItem.AdapterChecklistCategoryItemListener]onVideoItemClicked()")
                if (mListener != null) {
                    mListener?.onVideoItemClicked(categoryItemId, resourceUrl)
                }
            }

            override fun onUpdateCategoryItemComplete(checklistCategoryItem: PWChecklistCategoryItem, responseStatus: String, debugMessage: String?) {
                Log.d(TAG, "[AdapterChecklistCategoryItem.AdapterChecklistCategoryItemListener]onUpdateCategoryItemComplete()")
                if (mListener != null) {
                    mListener?.onUpdateCategoryItemComplete(checklistCategoryItem, responseStatus, debugMessage)
                }
            }

            override fun onAddTaskClicked(categoryItem: ProjectChecklistCategoryItem) {
                Log.d(TAG, "[AdapterChecklistCategoryItem.AdapterChecklistCategoryItemListener]onAddTaskClicked()")
                if (mListener != null) {
                    mListener?.onAddTaskClicked(categoryItem)
                }
            }

        })

        initializeView(context)
    }

    /**
     * Inflates the layout with attachToRoot set to true, so the inflated views become children of
     * this LinearLayout. It then caches references to those views. The adapter is not attached
     * here; updateCategoryItems attaches it on expand.
     */
    private fun initializeView(context: Context) {

        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.custom_checklist_category_layout, this, true)
        mCategoryMainLayout = findViewById(R.id.customChecklistCategoryLayout_linearLayout)
        mCategoryTitle = findViewById(R.id.customChecklistCategoryLayout_categoryTitleTextView)
        mCategoryItemCount = findViewById(R.id.customChecklistCategoryLayout_categoryItemCountTextView)
        mCategoryEditButton = findViewById(R.id.customChecklistCategoryLayout_categoryDetailEditLinearLayout)
        mCategoryCompleted = findViewById(R.id.customChecklistCategoryLayout_categoryCompletedImageView)
        mCategoryItemsRecyclerView = findViewById(R.id.customChecklistCategoryLayout_recyclerView)
        mRecyclerDividerView = findViewById(R.id.customChecklistCategoryLayout_dividerView)

        // Vertical list, not reversed.
        mCategoryItemsRecyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Each addItemDecoration call adds another decoration. Calling it only here, once per
        // view, keeps the dividers from stacking.
        mCategoryItemsRecyclerView?.addItemDecoration(DividerItemDecoration(context, R.drawable.divider_recycler_view))
    }

    /***************************************************************
     *
     * set the category to be populated
     *
     ***************************************************************/
    fun setChecklistCategory(projectId: String, checklistCategory: PWChecklistCategory, showCategoryItems: Boolean, canAddCategoryItems: Boolean = true) {

        // All four fields are stored before updateLayout runs because updateLayout reads them.
        // Calling this again with another category re-registers the click handlers and refills the
        // list if the view is expanded.
        mProjectId = projectId
        mChecklistCategory = checklistCategory
        mShowCategoryItems = showCategoryItems
        mCanAddCategoryItems = canAddCategoryItems

        updateLayout()
    }

    /**
     * Applies the category first and then the listener. updateLayout never calls the listener, so
     * this order does not change which callbacks fire. Unlike the other overload,
     * showCategoryItems defaults to false here.
     */
    fun setChecklistCategory(projectId: String, checklistCategory: PWChecklistCategory, checklistCategoryLayoutListener: CustomChecklistCategoryLayoutListener?, showCategoryItems: Boolean = false, canAddCategoryItems: Boolean = true) {

        setChecklistCategory(projectId, checklistCategory, showCategoryItems, canAddCategoryItems)
        setChecklistCategoryLayoutListener(checklistCategoryLayoutListener)
    }

    /***************************************************************
     *
     * set listener to receive category related callbacks
     *
     ***************************************************************/
    fun setChecklistCategoryLayoutListener(checklistCategoryLayoutListener: CustomChecklistCategoryLayoutListener?) {
        // Replaces any earlier listener. Passing null stops all forwarding.
        mListener = checklistCategoryLayoutListener
    }

    /***************************************************************
     *
     * return the category ID of the current checklist category
     *
     ***************************************************************/
    fun getCategoryId(): String? {
        // Null when no category has been set.
        return mChecklistCategory?.categoryId
    }

    /***************************************************************
     *
     * return the expanded state of the layout
     *
     ***************************************************************/
    fun isExpanded(): Boolean {
        // Returns the stored flag. Before any call to setChecklistCategory or toggle, it is false.
        return mShowCategoryItems
    }

    /***************************************************************
     *
     * toggle visibility of category items for current category
     *
     ***************************************************************/
    fun toggleCategoryItemsView() {

        // The flag flips even when no category is set. In that case updateCategoryItems hides the
        // list anyway.
        mShowCategoryItems = !mShowCategoryItems

        updateCategoryItems()

        // The listener is notified only after the list has been updated, so it sees the new state.
        // Example: a collapsed category is clicked, the flag goes from false to true, the adapter
        // is filled, and then onCategoryStateChanged(category, true) fires.
        if (mChecklistCategory != null) {
            if (mListener != null) {
                mListener?.onCategoryStateChanged(mChecklistCategory!!, mShowCategoryItems)
            }
        }

        // Runs last so the title's spoken description matches the new expanded or collapsed state.
        updateContentDescription()
    }

    /***************************************************************
     *
     * update the overall category layout
     *
     ***************************************************************/
    private fun updateLayout() {

        if (mChecklistCategory != null) {

            val categoryTitle: String = mChecklistCategory?.categoryName ?: ""
            // Total item count, or 0 when the category has no item list.
            val categoryItemCount: Int = mChecklistCategory?.categoryItems?.size?: 0
            // Counts the items whose itemIsComplete is true.
            val categoryCompletedItemCount: Int = mChecklistCategory?.categoryItems!!.filter { it.itemIsComplete }.size

            mCategoryTitle?.text = categoryTitle

            updateCategoryItemsCount()

            val contentDescriptionString = context.getString(R.string.fragmentProjectDetails_contentDescriptionChecklistCategoryEditButton)
            // The arguments are completed count, total count and title, in that order. Example: 2
            // of 5 items done in a category titled "Tools" gives the arguments 2, 5 and "Tools".
            // This description is computed only here, not in refreshCategoryView.
            val contentDescriptionInterpolated = String.format(contentDescriptionString, categoryCompletedItemCount, categoryItemCount, categoryTitle)
            mCategoryEditButton?.contentDescription = contentDescriptionInterpolated

            updateContentDescription()

            //add onClick listener to category edit button
            mCategoryEditButton?.setOnClickListener(this)

            //add onClick listener to whole category view
            mCategoryMainLayout?.setOnClickListener(this)

            // Fills or empties the list according to the stored expanded flag.
            updateCategoryItems()
        }
    }

    /***************************************************************
     *
     * update contentDescription to reflect current expanded state
     *
     ***************************************************************/
    private fun updateContentDescription() {

        if (mChecklistCategory != null) {

            val categoryTitle: String = mChecklistCategory?.categoryName ?: ""

            // Starts with the collapsed wording and swaps in the expanded wording only if
            // isExpanded is true. Either way, the result goes on the title view.
            var contentDescriptionString: String = context.getString(R.string.fragmentProjectDetails_contentDescriptionChecklistCategoryCollapsed)
            var contentDescriptionInterpolated: String = String.format(contentDescriptionString, categoryTitle)

            if (isExpanded()) {
                contentDescriptionString = context.getString(R.string.fragmentProjectDetails_contentDescriptionChecklistCategoryExpanded)
                contentDescriptionInterpolated = String.format(contentDescriptionString, categoryTitle)
            }

            mCategoryTitle?.contentDescription = contentDescriptionInterpolated
        }
    }

    /***************************************************************
     *
     * update category-completed indicators for layout
     *
     ***************************************************************/
    private fun updateCategoryItemsCount() {

        // Reads the current items on every call, so a refresh after item states change shows the
        // new counts.
        val categoryItemCount: Int = mChecklistCategory?.categoryItems?.size?: 0
        val categoryCompletedItemCount: Int = mChecklistCategory?.categoryItems!!.filter { it.itemIsComplete }.size

        val categoryCountString: String = context.getString(R.string.fragmentProjectDetails_customChecklistCategoryItemsCountText)
        // The arguments are completed count first, then total count. Example: 1 of 4 gives the
        // arguments 1 and 4.
        val categoryCountInterpolated: String = String.format(categoryCountString, categoryCompletedItemCount, categoryItemCount)

        mCategoryItemCount?.text = categoryCountInterpolated

        // Only a non-empty category with every item complete counts as completed. Example: 3 of 3
        // shows the icon, the completed colour and bold text. 0 of 0 and 2 of 3 hide the icon and
        // use the normal colour and typeface.
        if (categoryItemCount > 0 && categoryItemCount == categoryCompletedItemCount) {
            mCategoryCompleted?.visibility = View.VISIBLE
            mCategoryItemCount?.setTextColor(ContextCompat.getColor(context, R.color.fragmentProjectDetail_colorTasksCompleted))
            mCategoryItemCount?.typeface = UiCommon.getTypefaceBold(context)
        }
        else {
            mCategoryCompleted?.visibility = View.GONE
            mCategoryItemCount?.setTextColor(ContextCompat.getColor(context, R.color.colorSubText))
            mCategoryItemCount?.typeface = UiCommon.getTypefaceNormal(context)
        }
    }

    /***************************************************************
     *
     * fill or clear mCategoryItemsRecyclerView.adapter
     * according to the current expanded state
     *
     ***************************************************************/
    private fun updateCategoryItems() {

        //if category items are currently shown
        if (mShowCategoryItems == true && mChecklistCategory != null) {

            // The adapter is attached on each expand. Between expands it stays attached with an
            // empty list.
            mCategoryItemsRecyclerView?.adapter = mAdaptorChecklistCategoryItem

            // Rows are built by ProjectAssembler from the category, the project id and the add
            // permission, rather than taken straight from the category's own items.
            val categoryItems: List<ProjectChecklistCategoryItem> = ProjectAssembler.getChecklistCategoryItems(mChecklistCategory!!, projectId = mProjectId, canAddCategoryItems = mCanAddCategoryItems)
            mAdaptorChecklistCategoryItem.updateCategoryItems(categoryItems)

            mCategoryItemsRecyclerView?.visibility = View.VISIBLE
            mRecyclerDividerView?.visibility = View.VISIBLE
        }

        //if category items are currently hidden
        else {

            // Collapsing empties the adapter's data instead of detaching the adapter. The list and
            // divider are then hidden.
            val categoryItems: ArrayList<ProjectChecklistCategoryItem> = ArrayList()
            mAdaptorChecklistCategoryItem.updateCategoryItems(categoryItems)

            mCategoryItemsRecyclerView?.visibility = View.GONE
            mRecyclerDividerView?.visibility = View.GONE
        }
    }

    /***************************************************************
     *
     * onClick event handler for the category layout elements
     *
     ***************************************************************/
    override fun onClick(view: View?) {

        // A null view gives a null id, which matches neither branch, so nothing happens.
        val mainLayoutId = view?.id
        val editButtonId = R.id.customChecklistCategoryLayout_categoryDetailEditLinearLayout

        if (mainLayoutId != null && mainLayoutId == editButtonId) {

            Log.d(TAG, "Edit button clicked: ${mChecklistCategory?.categoryName}")

            if (mListener != null) {

                // Sends the current category to the listener for editing.
                mListener?.onCategoryEditButtonClicked(mChecklistCategory!!)
            }

        }
        else {

            val categoryMainLayoutId = R.id.customChecklistCategoryLayout_linearLayout

            if (mainLayoutId != null && mainLayoutId == categoryMainLayoutId) {

                Log.d(TAG, "Category clicked: ${mChecklistCategory?.categoryName}")

                // A main-layout click toggles the list and notifies the listener through
                // toggleCategoryItemsView.
                toggleCategoryItemsView()
            }
        }
    }

    /***************************************************************
     *
     * refresh the item count indicators of the current category
     *
     ***************************************************************/
    fun refreshCategoryView() {
        // Updates only the count text, the completed icon and the count styling. The title, both
        // content descriptions and the expanded item list are left unchanged.
        updateCategoryItemsCount()
    }
}
