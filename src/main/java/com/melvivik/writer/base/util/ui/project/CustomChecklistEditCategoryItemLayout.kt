/*
 * A LinearLayout row for editing one checklist category item: it inflates its own layout, caches
 * its child views and draws the item's title, an optional resource indicator, a due-in status and
 * a selected or not-selected icon. Callers bind data with setChecklistCategoryItem, which redraws
 * at once, and register a listener with setEditChecklistCategoryItemListener. A click on the
 * select area flips the selection flag held in this view, animates the icon and reports the new
 * state to the listener. An ACTION_DOWN on the order area passes the item and its
 * RecyclerView.ViewHolder to the listener.
 */
package com.melvivik.writer.base.util.ui.project

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.FlipAnimator
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategoryItem

@Suppress("unused")
class CustomChecklistEditCategoryItemLayout : LinearLayout {

    /**
     * Stays null until a listener is registered. Both callbacks read it when the event fires, so
     * registering it after binding still works.
     */
    private var mListener: CustomChecklistEditCategoryItemLayoutListener? = null

    // Category Item Layout
    private var mCategoryItemTopLinearLayout: LinearLayout? = null
    /**
     * These references are looked up once in initializeView. Every later use goes through a safe
     * call, so a missing id skips that step instead of throwing.
     */
    private var mCategoryItemMainLinearLayout: LinearLayout? = null
    private var mCategoryItemTitleTextView: TextView? = null
    private var mCategoryItemDueInTextView: TextView? = null
    private var mCategoryItemDivider: View? = null
    private var mCategoryItemPlayVideoTextView: TextView? = null
    private var mCategoryItemSelectConstraintLayout: ConstraintLayout? = null
    private var mCategoryItemOrderLinearLayout: LinearLayout? = null

    // Data
    private var mChecklistCategoryItem: PWChecklistCategoryItem? = null
    /**
     * Selection state owned by this view. The click handler flips it, and every
     * setChecklistCategoryItem call overwrites it with the bound value.
     */
    private var mIsCategoryItemSelected = false
    /**
     * Held only so the order touch can hand it back to the listener. No order callback fires while
     * it is null.
     */
    private var mViewHolder: RecyclerView.ViewHolder? = null


    /**
     * All three constructors run the same inflation, so the row behaves the same whether it is
     * built in code or from XML.
     */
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
        // Inflating with attachToRoot set to true adds the layout's views as children of this
        // view, which is what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.custom_checklist_edit_category_item_layout, this, true)

        this.mCategoryItemTopLinearLayout = findViewById(R.id.customChecklistEditCategoryItem_topLinearLayout)
        this.mCategoryItemMainLinearLayout = findViewById(R.id.customChecklistEditCategoryItem_mainLinearLayout)
        this.mCategoryItemTitleTextView = findViewById(R.id.customChecklistEditCategoryItem_categoryItemTitleTextView)
        this.mCategoryItemDueInTextView = findViewById(R.id.customChecklistEditCategoryItem_categoryItemDueInTextView)
        this.mCategoryItemDivider = findViewById(R.id.customChecklistEditCategoryItem_categoryItemDueInDividerView)
        this.mCategoryItemPlayVideoTextView = findViewById(R.id.customChecklistEditCategoryItem_videoIndicatorTextView)
        this.mCategoryItemSelectConstraintLayout = findViewById(R.id.customChecklistEditCategoryItem_selectConstraintLayout)
        this.mCategoryItemOrderLinearLayout = findViewById(R.id.customChecklistEditCategoryItem_orderLinearLayout)
    }

    /**
     * Each bind replaces the item, the selection flag and the holder, then redraws and re-attaches
     * the click and touch handlers.
     */
    fun setChecklistCategoryItem(checklistCategoryItem: PWChecklistCategoryItem, isCategoryItemSelected: Boolean = false, viewHolder: RecyclerView.ViewHolder) {
        this.mChecklistCategoryItem = checklistCategoryItem
        this.mIsCategoryItemSelected = isCategoryItemSelected
        this.mViewHolder = viewHolder
        updateLayout()
    }

    fun setEditChecklistCategoryItemListener(editChecklistCategoryItemLayoutListener: CustomChecklistEditCategoryItemLayoutListener) {
        this.mListener = editChecklistCategoryItemLayoutListener
    }

    private fun updateLayout() {
        // Before any item is bound, the view keeps whatever the layout inflated.
        if (this.mChecklistCategoryItem == null) {
            return
        }

        this.mCategoryItemTitleTextView?.text = mChecklistCategoryItem?.itemTitle

        // Everything is made visible first, so a view that was hidden for a previous item
        // reappears; the checks below hide only what this item lacks.
        this.mCategoryItemPlayVideoTextView?.visibility = View.VISIBLE
        this.mCategoryItemDueInTextView?.visibility = View.VISIBLE
        this.mCategoryItemDivider?.visibility = View.VISIBLE
        // A null or empty itemResourceUrl hides both the indicator and the divider. The divider is
        // also hidden whenever there is no due date, so it shows only when both values are
        // present.
        if ((mChecklistCategoryItem?.itemResourceUrl == null) || (mChecklistCategoryItem?.itemResourceUrl?.isEmpty() == true)) {
            Log.d(TAG, "No Resource available for " + mChecklistCategoryItem?.itemId)
            this.mCategoryItemPlayVideoTextView?.visibility = View.GONE
            this.mCategoryItemDivider?.visibility = View.GONE
        }

        if (this.mChecklistCategoryItem?.itemDueDate != null) {
            // The parsed date's time goes to BlCommon.getDateDifference. That one day count then
            // drives both the status text and its colour, so the two always match.
            val dueDate = this.mChecklistCategoryItem!!.getItemDueDate("yyyy-MM-dd").time
            val differenceDays = BlCommon.getDateDifference(dueDate)
            this.mCategoryItemDueInTextView?.text = BlCommon.getDueDateStatus(differenceDays, context)
            this.mCategoryItemDueInTextView?.setTextColor(BlCommon.getDueDateColor(differenceDays, context))
        } else {
            this.mCategoryItemDueInTextView?.visibility = View.GONE
            this.mCategoryItemDivider?.visibility = View.GONE
        }

        // Flips the flag first and redraws the icon, then sends the new state. With no listener,
        // the icon still toggles but nothing is reported.
        this.mCategoryItemSelectConstraintLayout?.setOnClickListener { v ->
            Log.d(TAG, "Item Clicked to select:[" + mChecklistCategoryItem?.itemId + "]")
            this.mIsCategoryItemSelected = !this.mIsCategoryItemSelected
            updateSelection()
            if ((this.mListener != null) && (this.mChecklistCategoryItem != null)) {
                this.mListener?.onCategoryItemSelected(this.mChecklistCategoryItem!!, mIsCategoryItemSelected)
            }
        }

        // Reacts only to ACTION_DOWN. It returns false, so the event is not consumed and still
        // goes on to the view's own touch handling.
        this.mCategoryItemOrderLinearLayout?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                Log.d(TAG, "Item Touch to Order:[" + mChecklistCategoryItem?.itemId + "]")
                if ((this.mListener != null) && (this.mChecklistCategoryItem != null) && (this.mViewHolder != null)) {
                    this.mListener?.onCategoryItemOrderSelected(this.mChecklistCategoryItem!!, mViewHolder!!)
                }
            }
            if (event.action == MotionEvent.ACTION_DOWN) {
                // performClick is called on this row, not on the order area, and only for
                // ACTION_DOWN.
                performClick()
            }
            false
        }

        // Sets the icon state directly, without the flip animation, so a rebind does not replay
        // it.
        if (this.mIsCategoryItemSelected) {
            val selectedIcon = findViewById<ImageView>(R.id.customChecklistEditCategoryItem_selectedImageView)!!
            selectedIcon.visibility = View.VISIBLE
            val notSelectedIcon = findViewById<ImageView>(R.id.customChecklistEditCategoryItem_notSelectedImageView)!!
            notSelectedIcon.visibility = View.GONE
        } else {
            val notSelectedIcon = findViewById<ImageView>(R.id.customChecklistEditCategoryItem_notSelectedImageView)!!
            notSelectedIcon.visibility = View.VISIBLE
            val selectedIcon = findViewById<ImageView>(R.id.customChecklistEditCategoryItem_selectedImageView)!!
            selectedIcon.visibility = View.GONE
        }
    }

    /**
     * Hides the icon being left, resets the rotation and alpha of the icon being shown, then asks
     * FlipAnimator to flip between the pair. The final argument is true when the item becomes
     * selected and false when it is deselected.
     */
    private fun updateSelection() {
        if (this.mIsCategoryItemSelected) {
            val view = findViewById<ImageView>(R.id.customChecklistEditCategoryItem_notSelectedImageView)!!
            view.visibility = View.GONE

            val selectedIcon = findViewById<ImageView>(R.id.customChecklistEditCategoryItem_selectedImageView)!!
            resetIconYAxis(selectedIcon)
            selectedIcon.visibility = View.VISIBLE
            selectedIcon.alpha = 1f

            FlipAnimator.flipView(context!!, selectedIcon, findViewById(R.id.customChecklistEditCategoryItem_notSelectedImageView)!!, true)
        } else {
            val view = findViewById<ImageView>(R.id.customChecklistEditCategoryItem_selectedImageView)!!
            view.visibility = View.GONE

            val notSelectedIcon = findViewById<ImageView>(R.id.customChecklistEditCategoryItem_notSelectedImageView)!!
            resetIconYAxis(notSelectedIcon)
            notSelectedIcon.visibility = View.VISIBLE
            notSelectedIcon.alpha = 1f

            FlipAnimator.flipView(context!!, findViewById(R.id.customChecklistEditCategoryItem_selectedImageView)!!, notSelectedIcon, false)
        }
    }

    /**
     * Clears any Y rotation left over from an earlier flip before the icon is animated again.
     */
    private fun resetIconYAxis(view: View) {
        if (view.rotationY != 0f) {
            view.rotationY = 0f
        }
    }

    /**
     * Implemented by the host to receive selection changes and order-area touches for a bound
     * item.
     */
    interface CustomChecklistEditCategoryItemLayoutListener {
        fun onCategoryItemSelected(checklistCategoryItem: PWChecklistCategoryItem, isSelected: Boolean)
        fun onCategoryItemOrderSelected(checklistCategoryItem: PWChecklistCategoryItem, viewHolder: RecyclerView.ViewHolder)
    }

    companion object {
        /**
         * Log tag used by the debug messages above.
         */
        val TAG = CustomChecklistEditCategoryItemLayout::class.java.simpleName
    }
}
