/*
 * A checklist row view that shows one category item's title, completion checkbox, due-date status
 * and optional video link, and sends completion changes to the server. setChecklistCategoryItem
 * stores the item and fills the views from it. A user toggle sends a request through
 * PWProjectService with this view as the callback, and swaps the checkbox for a progress bar until
 * the reply arrives. On success the pending item's itemIsComplete is inverted; on error the row is
 * redrawn from the bound item. Either way the listener is told and the checkbox comes back. Clicks
 * on the row and on the video area are passed to the listener.
 */
package com.melvivik.writer.base.util.ui.project

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategoryItem
import com.melvivik.writer.lib.projects.model.checklist.PWUpdateChecklistCategoryItemCompleteRequest
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWUpdateChecklistCategoryItemCompleteCallback

/**
 * The view acts as its own update callback and click listener, so replies and clicks all arrive
 * here and are forwarded to mListener.
 */
class CustomChecklistCategoryItemLayout
    : LinearLayout, PWUpdateChecklistCategoryItemCompleteCallback, View.OnClickListener {

    // Child views looked up once in initializeView; each access uses a safe call, so a view
    // missing from the layout is simply skipped.
    private var mCategoryItemCheckBox: CheckBox? = null
    private var mCategoryItemProgressBar: ProgressBar? = null
    private var mCategoryItemMainLinearLayout: LinearLayout? = null
    private var mCategoryItemTitleTextView: TextView? = null
    private var mCategoryItemDueInTextView: TextView? = null
    private var mCategoryItemDivider: View? = null
    private var mCategoryItemPlayVideoTextView: TextView? = null
    private var mCategoryItemPlayVideoLinearLayout: LinearLayout? = null
    private var mCategoryItemCheckboxLayout: LinearLayout? = null

    // The item currently shown; while it is null, updateLayout changes nothing.
    private var mChecklistCategoryItem: PWChecklistCategoryItem? = null
    // The item whose completion update is pending; the row may be rebound before the reply.
    private var mUpdatingCategoryItem: PWChecklistCategoryItem? = null
    // Optional; every notification below is skipped when it is null.
    private var mListener: CustomChecklistCategoryItemLayoutListener? = null

    /**********************************************************************************************/

    constructor(context: Context) : super(context) {
        // All three constructors inflate the same layout, so the view has the same children
        // whether built in code or from XML.
        initializeView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initializeView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int)
            : super(context, attrs, defStyle) {
        initializeView(context)
    }

    /**********************************************************************************************/

    fun setChecklistCategoryItem(checklistCategoryItem: PWChecklistCategoryItem) {
        // Rebinding redraws at once, while a pending request still updates the item it started
        // from.
        mChecklistCategoryItem = checklistCategoryItem
        updateLayout()
    }

    fun setChecklistCategoryItemListener(checklistCategoryItemLayoutListener: CustomChecklistCategoryItemLayoutListener) {
        mListener = checklistCategoryItemLayoutListener
    }

    // Requested fires before a request is sent, and complete fires after either reply, with status
    // "success" or "failure" and a debug message only on failure.
    interface CustomChecklistCategoryItemLayoutListener{
        fun onUpdateCategoryItemRequested(checklistCategoryItem: PWChecklistCategoryItem)
        fun onUpdateCategoryItemComplete(checklistCategoryItem: PWChecklistCategoryItem, responseStatus: String, debugMessage: String?)
        fun onVideoItemClicked(categoryItemId: String?, resourceUrl: String?)
        fun onCategoryItemClicked(checklistCategoryItem: PWChecklistCategoryItem)
    }

    /**********************************************************************************************/

    private fun initializeView(context: Context) {
        // attachToRoot is true, so the inflated children are added directly into this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.custom_checklist_category_item_layout, this, true)

        mCategoryItemCheckBox = findViewById(R.id.customChecklistCategoryItem_itemCheckBox) as CheckBox?
        mCategoryItemProgressBar = findViewById(R.id.customChecklistCategoryItem_itemProgressBar) as ProgressBar?
        mCategoryItemMainLinearLayout = findViewById(R.id.customChecklistCategoryItem_mainLinearLayout) as LinearLayout?
        mCategoryItemTitleTextView = findViewById(R.id.customChecklistCategoryItem_categoryItemTitleTextView) as TextView?
        mCategoryItemDueInTextView = findViewById(R.id.customChecklistCategoryItem_categoryItemDueInTextView) as TextView?
        mCategoryItemDivider = findViewById(R.id.customChecklistCategoryItem_categoryItemDueInDividerView)
        mCategoryItemPlayVideoTextView = findViewById(R.id.customChecklistCategoryItem_videoIndicatorTextView) as TextView?
        mCategoryItemPlayVideoLinearLayout = findViewById(R.id.customChecklistCategoryItem_playVideoLinearLayout) as LinearLayout?
        mCategoryItemCheckboxLayout = findViewById(R.id.customChecklistCategoryItem_itemCheckBoxLinearLayout) as LinearLayout?
    }

    // Redraws every child from mChecklistCategoryItem and is called both on binding and after a
    // failed update.
    private fun updateLayout() {
        // Only update UI when category item object is set
        if (mChecklistCategoryItem != null) {
            // Update categoryItemTitleTextView
            mCategoryItemTitleTextView?.text = mChecklistCategoryItem?.itemTitle

            // Configure LinearLayout that wraps category item
            mCategoryItemMainLinearLayout?.setOnClickListener(this)

            // Configure Checkbox
            mCategoryItemCheckBox?.setOnCheckedChangeListener(null)
            mCategoryItemCheckBox?.contentDescription = mChecklistCategoryItem?.itemTitle
            // The change listener is detached just above, so this programmatic change never sends
            // a request; itemIsComplete must be non-null or the !! throws.
            mCategoryItemCheckBox?.isChecked = mChecklistCategoryItem?.itemIsComplete!!

            // From here on, only user toggles reach updateCategoryItemComplete.
            mCategoryItemCheckBox?.setOnCheckedChangeListener { _, isChecked ->
                // Send the new checked state to the server
                updateCategoryItemComplete(isChecked)
            }

            // These three are reset to hidden so that the branches below show only what this item
            // actually has.
            mCategoryItemProgressBar?.visibility = View.GONE
            mCategoryItemPlayVideoTextView?.visibility = View.GONE
            mCategoryItemDivider?.visibility = View.GONE

            // Configure Video Play Linear Layout
            if (!mChecklistCategoryItem?.itemResourceUrl.isNullOrEmpty()) {
                mCategoryItemPlayVideoLinearLayout?.visibility = View.VISIBLE
                mCategoryItemPlayVideoTextView?.visibility = View.VISIBLE
                // The format string takes the item title as its one argument, which gives the play
                // area its spoken label.
                val contentDescription = String.format(context.getString(R.string.contentDescription_checklistCategoryItemPlayResourceForText), mChecklistCategoryItem?.itemTitle)
                mCategoryItemPlayVideoLinearLayout?.contentDescription = contentDescription

                mCategoryItemPlayVideoLinearLayout?.setOnClickListener(this)
            } else {
                Log.d(TAG, "No Resource available for " + mChecklistCategoryItem?.itemId)
                mCategoryItemPlayVideoLinearLayout?.setOnClickListener(null)
                // INVISIBLE keeps the space the play area takes in the layout, whereas GONE would
                // remove it.
                mCategoryItemPlayVideoLinearLayout?.visibility = View.INVISIBLE
            }

            if (mChecklistCategoryItem?.itemDueDate != null) {
                // The due date is parsed with the pattern yyyy-MM-dd, and one dateDifference value
                // drives both the status text and its color.
                val dueDate = mChecklistCategoryItem!!.getItemDueDate("yyyy-MM-dd")
                val dateDifference = BlCommon.getDateDifference(dueDate.time)

                mCategoryItemDueInTextView?.text = BlCommon.getDueDateStatus(dateDifference, context)
                mCategoryItemDueInTextView?.setTextColor(BlCommon.getDueDateColor(dateDifference, context))
                mCategoryItemDueInTextView?.visibility = View.VISIBLE
                // The divider stands between the due date and the video text, so it needs both.
                mCategoryItemDivider?.visibility = mCategoryItemPlayVideoTextView?.visibility ?: View.GONE
            } else {
                mCategoryItemDueInTextView?.visibility = View.GONE
                mCategoryItemDivider?.visibility = View.GONE
            }
        }
    }

    // Exactly one of the checkbox and the progress bar is visible; the default true shows the
    // checkbox again.
    private fun toggleCheckBox(isVisible: Boolean = true) {
        if(isVisible){
            mCategoryItemCheckBox?.visibility = View.VISIBLE
            mCategoryItemProgressBar?.visibility = View.GONE
        } else {
            mCategoryItemProgressBar?.visibility = View.VISIBLE
            mCategoryItemCheckBox?.visibility = View.GONE
        }
    }

    /*******************
     * API Call Methods
     ******************/

    private fun updateCategoryItemComplete(isChecked: Boolean) {
        // Notify listener that an update was requested
        mListener?.onUpdateCategoryItemRequested(mChecklistCategoryItem!!)
        // This is recorded so that the reply updates the item this request was for, even if a
        // different item has been bound meanwhile.
        mUpdatingCategoryItem = mChecklistCategoryItem

        // Ask the server to set the item's completion state to isChecked
        val request = PWUpdateChecklistCategoryItemCompleteRequest(
                WriterApplication.getInstance().pwUserId.toString(),
                mChecklistCategoryItem?.itemUid!!,
                isChecked)

        // The reply comes back through one of the two callback overrides below.
        PWProjectService.updateChecklistCategoryItemComplete(request, this)

        // The progress bar stays up until either callback calls toggleCheckBox().
        toggleCheckBox(false)
    }

    /*************************
     * View Event Listeners
     ************************/

    override fun onClick(view: View?) {
        // The row and the play area share this listener, so the view id decides which notification
        // is sent.
        when (view?.id) {
            R.id.customChecklistCategoryItem_mainLinearLayout -> {
                // Notify listener that the category item was clicked
                if(mListener!=null && mChecklistCategoryItem!=null){
                    // The item is passed only when both the listener and the item are set.
                    mListener?.onCategoryItemClicked(mChecklistCategoryItem!!)
                }
            }
            R.id.customChecklistCategoryItem_playVideoLinearLayout -> {
                Log.d(TAG, "Item Clicked:[" + mChecklistCategoryItem?.itemId + "]" + mChecklistCategoryItem?.itemResourceUrl)

                if(mListener!=null){
                    // The id and URL may be null and are passed on unchanged.
                    mListener?.onVideoItemClicked(mChecklistCategoryItem?.itemId, mChecklistCategoryItem?.itemResourceUrl)
                }
            }
        }
    }

    /*****************************************
     * PWUpdateChecklistCategoryItemCompleteCallback Methods
     ****************************************/

    override fun onUpdateChecklistCategoryItemCompleteSuccess(response: PWChecklistResponse.UpdateChecklistCategoryItemCompleteResponse) {
        // The response code is only logged; it is not used to decide anything.
        Log.d(TAG, "Success: " + response.responseCode)
        // Invert the value of itemIsComplete
        mUpdatingCategoryItem?.itemIsComplete = !mUpdatingCategoryItem?.itemIsComplete!!

        // Notify listener
        if(mListener!=null){
            // The listener gets the updated item, not the one currently bound.
            mListener?.onUpdateCategoryItemComplete(mUpdatingCategoryItem!!, "success", null)
        }

        // The checkbox already shows the new state from the user's tap, so only the visibility
        // swap is needed.
        toggleCheckBox()
    }

    // itemIsComplete is left unchanged here, and the checkbox is set back to it.
    override fun onUpdateChecklistCategoryItemCompleteError(errorEvent: PWErrorEvent) {
        Log.d(TAG, "Error Occurred: " + errorEvent.errorMessage)
        // The redraw uses mChecklistCategoryItem, the item bound now, which may differ from
        // mUpdatingCategoryItem.
        updateLayout()

        if(mListener!=null){
            // The format arguments are the error code, message and description, in that order.
            val debugMessage = String.format(context.getString(R.string.analytics_debugMessageError), errorEvent.errorCode, errorEvent.errorMessage, errorEvent.errorDescription)

            mListener?.onUpdateCategoryItemComplete(mUpdatingCategoryItem!!, "failure", debugMessage)
        }

        // The progress bar is hidden and the checkbox shown again after a failure as well.
        toggleCheckBox()
    }

    /**********************************************************************************************/

    companion object {
        /**
         * The class's simple name, used as the tag for every Log.d call here.
         */
        val TAG = CustomChecklistCategoryItemLayout::class.java.simpleName
    }
}// Corresponds to a normal Linear Layout
