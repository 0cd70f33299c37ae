/*
 * An app bar that inflates a layout with a title area, a search area and left and right menu
 * areas. It sets them up from XML attributes at construction and reports taps to one registered
 * listener. Construction binds the lateinit child views first and then applies visibility through
 * the same public setters that callers use later, so no setter may run before initializeView has
 * bound those views. The title and search areas replace each other: setTitle hides search and
 * showCustomSearchBar hides the title. A menu tap reaches onClick only while a show method has
 * made this view its click listener; the hide methods clear it.
 */
package com.melvivik.writer.base.util.ui.actionbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.material.appbar.AppBarLayout
import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.guide.CustomSearchLayout

class CustomActionBarGuide : AppBarLayout, View.OnClickListener {

    /**
     * Names the tapped area; onClick only ever sends Left, Right and Title.
     */
    enum class MenuItem {
        Left, Right, Title, More
    }

    /**
     * The bundle defaults to null, and onClick never passes one.
     */
    interface CustomActionBarGuideListener {
        fun onActionbarClicked(menuItem: MenuItem, bundle: Bundle? = null)
    }

    /**
     * Set to the app name string at construction, then replaced by the customABTitleText attribute
     * when that attribute is present.
     */
    private var titleText: String = ""
    private var leftMenuTitle: String = ""
    private var rightMenuTitle: String = ""

    private lateinit var titleTextView: TextView
    private lateinit var titleLinearLayout: LinearLayout

    private lateinit var customSearchLinearLayout: LinearLayout
    private lateinit var customSearchLayout: CustomSearchLayout

    private lateinit var leftMenuImageView: ImageView
    private lateinit var leftMenuTextView: TextView
    private lateinit var leftMenuLinearLayout: LinearLayout
    /**
     * Comes only from the attribute; when it is null, setLeftMenu keeps whatever drawable the
     * image view already has.
     */
    private var leftMenuIcon: Drawable? = null
    private var leftMenuContentDescription: String? = null

    private lateinit var rightMenuTextView: TextView
    private lateinit var rightMenuLinearLayout: LinearLayout
    private var rightMenuContentDescription: String? = null

    /**
     * These defaults apply when there are no attributes or an attribute is absent: the title
     * shows, while the search bar and both menus stay hidden.
     */
    private var isTitleVisible: Boolean = true
    private var isSearchBarVisible: Boolean = false
    private var isLeftMenuVisible: Boolean = false
    private var isRightMenuVisible: Boolean = false

    /**
     * Only one listener at a time; with none set, taps are only logged.
     */
    private var listener: CustomActionBarGuideListener? = null

    /**
     * Built from code, the bar has no attributes to read, so the defaults above apply and the
     * title shows the app name.
     */
    constructor(context: Context) : super(context) {
        initializeView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initializeView(context, attrs)
    }

    private fun initializeView(context: Context, attrs: AttributeSet?) {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is true, so the inflated children become children of this bar and the
        // findViewById calls below can reach them.
        inflater.inflate(R.layout.custom_action_bar_guide, this, true)

        titleText = context.getString(R.string.appName)

        if (attrs != null) {
            // Two styleables are read: CustomActionBar holds the title and menu attributes, and
            // CustomActionBarGuide holds title and search visibility.
            val themedCustomActionBarAttributes = context.theme.obtainStyledAttributes(attrs, R.styleable.CustomActionBar, 0, 0)
            val themedCustomActionBarGuideAttributes = context.theme.obtainStyledAttributes(attrs, R.styleable.CustomActionBarGuide, 0, 0)

            try {
                isTitleVisible = themedCustomActionBarGuideAttributes.getBoolean(R.styleable.CustomActionBarGuide_customABGuideIsTitleVisible, isTitleVisible)
                isSearchBarVisible = themedCustomActionBarGuideAttributes.getBoolean(R.styleable.CustomActionBarGuide_customABGuideIsSearchBarVisible, isSearchBarVisible)
                isLeftMenuVisible = themedCustomActionBarAttributes.getBoolean(R.styleable.CustomActionBar_customABIsLeftMenuVisible, isLeftMenuVisible)
                isRightMenuVisible = themedCustomActionBarAttributes.getBoolean(R.styleable.CustomActionBar_customABIsRightMenuVisible, isRightMenuVisible)

                // getString gives null for an absent attribute, so the elvis keeps the earlier
                // value; without customABTitleText the title stays the app name.
                titleText = themedCustomActionBarAttributes.getString(R.styleable.CustomActionBar_customABTitleText) ?: titleText
                leftMenuTitle = themedCustomActionBarAttributes.getString(R.styleable.CustomActionBar_customABLeftMenuTitle) ?: leftMenuTitle
                leftMenuIcon = themedCustomActionBarAttributes.getDrawable(R.styleable.CustomActionBar_customABLeftMenuIcon)
                leftMenuContentDescription = themedCustomActionBarAttributes.getString(R.styleable.CustomActionBar_customABLeftMenuContentDescription)
                rightMenuTitle = themedCustomActionBarAttributes.getString(R.styleable.CustomActionBar_customABRightMenuTitle) ?: rightMenuTitle
                rightMenuContentDescription = themedCustomActionBarAttributes.getString(R.styleable.CustomActionBar_customABRightMenuContentDescription)
            } finally {
                // Both typed arrays are recycled in finally, even if a read above throws.
                themedCustomActionBarAttributes.recycle()
                themedCustomActionBarGuideAttributes.recycle()
            }
        }

        titleTextView = findViewById(R.id.customActionBarGuide_titleTextView)
        titleLinearLayout = findViewById(R.id.customActionBarGuide_titleLinearLayout)
        // Title taps are wired unconditionally, and unlike the menus nothing clears this listener.
        titleLinearLayout.setOnClickListener(this)
        customSearchLayout = findViewById(R.id.customActionBarGuide_toolBarWGSearch)
        customSearchLinearLayout = findViewById(R.id.customActionBarGuide_searchLinearLayout)
        leftMenuTextView = findViewById(R.id.customActionBarGuide_leftMenuTextView)
        leftMenuImageView = findViewById(R.id.customActionBarGuide_leftMenuImageView)
        leftMenuLinearLayout = findViewById(R.id.customActionBarGuide_leftMenuLinearLayout)
        rightMenuTextView = findViewById(R.id.customActionBarGuide_rightMenuTextView)
        rightMenuLinearLayout = findViewById(R.id.customActionBarGuide_rightMenuLinearLayout)

        // Passes the attribute-derived fields, so the left menu shows the XML icon, title and
        // description.
        if (isLeftMenuVisible) {
            setLeftMenu(leftMenuIcon, leftMenuTitle, leftMenuContentDescription)
        } else {
            hideLeftMenuItem()
        }

        if (isRightMenuVisible) {
            setRightMenuItem(rightMenuTitle)
        } else {
            hideRightMenuItem()
        }

        // If both flags are true, search wins because it runs after setTitle and hides the title;
        // if neither is true, both areas keep the layout's own visibility.
        if (isTitleVisible) {
            setTitle(titleText)
        }

        if (isSearchBarVisible) {
            showCustomSearchBar("")
        }
    }

    override fun onClick(clickedView: View?) {
        // A null view gives a null id, which matches no branch, so nothing is reported.
        when (clickedView?.id) {
            R.id.customActionBarGuide_leftMenuLinearLayout -> {
                Log.d(TAG, "Left menu button clicked.")
                listener?.onActionbarClicked(MenuItem.Left)
            }
            R.id.customActionBarGuide_rightMenuLinearLayout -> {
                Log.d(TAG, "Right menu button clicked.")
                listener?.onActionbarClicked(MenuItem.Right)
            }
            R.id.customActionBarGuide_titleLinearLayout -> {
                Log.d(TAG, "Title clicked.")
                listener?.onActionbarClicked(MenuItem.Title)
            }
        }
    }

    fun setTitle(title: String, titleContentDescription: String? = null) {
        titleTextView.text = title
        // A null or empty description leaves the earlier one in place instead of clearing it.
        if (!titleContentDescription.isNullOrEmpty()) {
            titleLinearLayout.contentDescription = titleContentDescription
        }
        titleLinearLayout.visibility = View.VISIBLE
        customSearchLinearLayout.visibility = View.GONE
    }

    /**
     * The parameter shadows the bar's listener field and applies only to the search layout;
     * passing null keeps any search listener set earlier.
     */
    fun showCustomSearchBar(searchTerm: String, listener: CustomSearchLayout.CustomWGSearchLayoutListener? = null) {
        customSearchLinearLayout.visibility = View.VISIBLE
        titleLinearLayout.visibility = View.GONE

        // If the drawable lookup returns null, the search layout keeps its current background.
        val customSearchBarBackground = ContextCompat.getDrawable(context, R.drawable.background_custom_border)
        if (customSearchBarBackground != null) {
            customSearchLayout.setCustomBackground(customSearchBarBackground)
        }

        // Passing false keeps setText from notifying anyone; it also runs before the new search
        // listener below is attached.
        updateSearchBarTerm(searchTerm, false)

        if (listener != null) {
            customSearchLayout.setCustomWGSearchLayoutListener(listener)
        }
    }

    fun updateSearchBarTerm(searchTerm: String, informListener: Boolean = true) {
        // An empty term goes through clearText, so informListener only affects the setText path.
        if (searchTerm.isNotEmpty()) {
            customSearchLayout.setText(searchTerm, informListener)
        } else {
            customSearchLayout.clearText()
        }
        updateSearchBarContentDescription(searchTerm)
    }

    fun updateSearchBarContentDescription(searchTerm: String) {
        var searchBarContentDescription = context.getString(R.string.fragmentGuide_contentDescription_searchContainerText)
        if (searchTerm.isNotEmpty()) {
            val searchBarContentDescriptionTemplate = context.getString(R.string.fragmentGuide_contentDescription_searchContainerEnteredText)
            // The term fills the template's placeholder; for an empty term the generic description
            // stays.
            searchBarContentDescription = String.format(searchBarContentDescriptionTemplate, searchTerm)
        }
        customSearchLinearLayout.contentDescription = searchBarContentDescription
    }

    fun clearSearchBarText() {
        customSearchLayout.clearText()
        // Passes true, so the right menu becomes GONE and gives up its space instead of just
        // turning invisible.
        hideRightMenuItem(true)
    }

    /**
     * Does nothing unless BlCommon reports accessibility as enabled; by default the announcement
     * comes 2000 ms later.
     */
    fun focusTitleView(delayMillis: Long = 2000) {
        if (BlCommon.isAccessibilityEnabled(context)) {
            try {
                // The ID is looked up within this bar's inflated hierarchy; any exception thrown
                // while setting up, including from Handler() on a thread with no looper, is caught
                // and logged.
                val customToolbarTitleConstraintLayout =
                    findViewById<ConstraintLayout>(R.id.customActionBar_toolBarTitleConstraintLayout)
                customToolbarTitleConstraintLayout.isFocusable = true

                val constraintLayout = findViewById<ConstraintLayout>(R.id.customActionBar_toolBarTitleConstraintLayout)
                constraintLayout.isFocusableInTouchMode = true

                // Schedule a delayed focus event so accessibility services announce the title
                Handler().postDelayed({
                    // The view is looked up again when the delay ends, not captured from the
                    // lookup above.
                    val constraintLayoutToAnnounce =
                        findViewById<ConstraintLayout>(R.id.customActionBar_toolBarTitleConstraintLayout)
                    constraintLayoutToAnnounce.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                }, delayMillis)
            } catch (ex: Exception) {
                Log.d(TAG, "[CustomActionBarGuide:focusTitleView]Exception Occurred:" + ex.message)
            }
        }
    }

    /**
     * The text label shows only when UiCommon.isTablet is true; on a phone a title such as "Back"
     * is not shown and only the icon appears.
     */
    fun setLeftMenu(leftMenuIcon: Drawable?, leftMenuTitle: String, leftMenuContentDescription: String? = null) {
        if (leftMenuIcon != null) {
            leftMenuImageView.setImageDrawable(leftMenuIcon)
        }

        if (UiCommon.isTablet(context)) {
            leftMenuTextView.visibility = View.VISIBLE
            leftMenuTextView.text = leftMenuTitle
        } else {
            leftMenuTextView.visibility = View.GONE
        }

        if (!leftMenuContentDescription.isNullOrEmpty()) {
            leftMenuLinearLayout.contentDescription = leftMenuContentDescription
        }

        // Only the icon and text views are toggled; the container's own visibility is left as the
        // layout set it.
        leftMenuImageView.visibility = View.VISIBLE
        leftMenuLinearLayout.setOnClickListener(this)
    }

    /**
     * The container stays as it is, while its children go GONE and its click listener is removed,
     * so taps are no longer reported.
     */
    fun hideLeftMenuItem() {
        leftMenuImageView.visibility = View.GONE
        leftMenuTextView.visibility = View.GONE
        leftMenuLinearLayout.setOnClickListener(null)
    }

    fun setRightMenuItem(rightMenuTitle: String, rightMenuContentDescription: String? = null) {
        rightMenuTextView.text = rightMenuTitle
        if (!rightMenuContentDescription.isNullOrEmpty()) {
            rightMenuLinearLayout.contentDescription = rightMenuContentDescription
        }
        rightMenuTextView.visibility = View.VISIBLE
        rightMenuLinearLayout.visibility = View.VISIBLE
        rightMenuLinearLayout.setOnClickListener(this)
    }

    /**
     * INVISIBLE keeps the container's space so the other areas do not shift; passing true makes it
     * GONE instead, and the text is INVISIBLE in both cases.
     */
    fun hideRightMenuItem(shouldHideLayout: Boolean = false) {
        rightMenuTextView.visibility = View.INVISIBLE
        rightMenuLinearLayout.setOnClickListener(null)
        if (shouldHideLayout) {
            rightMenuLinearLayout.visibility = View.GONE
        } else {
            rightMenuLinearLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * Returns the live container; changes a caller makes to it are not tracked by this class.
     */
    fun getRightMenuItem(): LinearLayout {
        return rightMenuLinearLayout
    }

    fun setCustomActionBarGuideListener(listener: CustomActionBarGuideListener) {
        this.listener = listener
    }

    companion object {
        /**
         * The simple class name, used as the tag for the debug logs above.
         */
        private val TAG = CustomActionBarGuide::class.java.simpleName
    }
}
