/*
 * Builds a Material app bar from an inflated layout with a title, optional left and right menu
 * items, a "more" icon, a tab row, and a search bar that can take the main toolbar's place. Both
 * constructors run initializeView. It reads the XML attributes, binds each child view into the
 * lateinit fields, and then applies the starting state through the same public setters that
 * callers use later. Clicks on the title, menus, more icon and search back button all reach this
 * class's onClick. There the clicked view id picks a MenuItem, which is passed to the one
 * registered CustomActionBarListener. The fields are bound during construction, so every public
 * method depends on initializeView having finished first.
 */
package com.melvivik.writer.base.util.ui.actionbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.guide.CustomSearchLayout

/**
 * Implements View.OnClickListener itself, so each clickable child registers this same instance and
 * one when block in onClick decides which event to report.
 */
class CustomActionBar : AppBarLayout, View.OnClickListener {

    /*************************************************************************************************************
     * "companion object" section
     ************************************************************************************************************/

    companion object {
        /**
         * Used only as the tag for the debug log lines in onClick.
         */
        private val TAG : String = CustomActionBar::class.java.simpleName
    }

    /*************************************************************************************************************
     * "enum" section
     ************************************************************************************************************/

    enum class MenuItem {
        /**
         * Tells the listener which part of the bar was clicked. searchBack is sent only after the
         * search bar has already been hidden again.
         */
        Left,
        Right,
        Title,
        More,
        searchBack
    }

    /*************************************************************************************************************
     * "interface" section
     ************************************************************************************************************/

    interface CustomActionBarListener {
        /**
         * Every call made from onClick leaves bundle at its default of null.
         */
        fun onActionbarClicked(menuItem: MenuItem, bundle: Bundle? = null)
    }

    /*************************************************************************************************************
     * "private property" section
     ************************************************************************************************************/

    private var listener : CustomActionBarListener? = null
    /**
     * Children of the inflated layout, bound by id in initializeView. They are lateinit, so
     * reading any of them before that binding throws.
     */
    private lateinit var mainConstraintLayout : ConstraintLayout
    private lateinit var searchConstraintLayout : ConstraintLayout
    private lateinit var customSearchLayout : CustomSearchLayout
    private lateinit var customSearchLinearLayout : LinearLayout
    private lateinit var customSearchBackMenuLinearLayout : LinearLayout
    private lateinit var titleTextView : TextView
    private lateinit var titleConstraintLayout : ConstraintLayout
    /**
     * Starts as the app name from resources and is replaced only when customABTitleText is present
     * in the attributes.
     */
    private var titleText = ""
    private lateinit var leftMenuTextView : TextView
    private lateinit var leftMenuLinearLayout : LinearLayout
    private var leftMenuTitle = ""
    private lateinit var leftMenuImageView : ImageView
    /**
     * Used only when leftMenuTitle is empty, because a text title takes priority over an icon.
     */
    private var leftMenuIcon : Drawable? = null
    private var leftMenuContentDescription : String? = null
    private lateinit var rightMenuTextView : TextView
    private lateinit var rightMenuLinearLayout : LinearLayout
    private var rightMenuTitle = ""
    private lateinit var rightMenuImageView : ImageView
    private var rightMenuIcon : Drawable? = null
    private var rightMenuContentDescription : String? = null
    /**
     * These may be set from XML, but initializeView then overwrites the left and right flags based
     * on whether a title or icon was supplied.
     */
    private var isLeftMenuVisible = false
    private var isRightMenuVisible = false
    private var isTabLayoutVisible = false
    private var isClickableTitle = false
    private lateinit var rightMenuMoreImageView : ImageView
    private var rightMenuMoreIconVisible = false
    private lateinit var tabLayout : TabLayout
    private lateinit var appBarLayout : AppBarLayout

    /*************************************************************************************************************
     * "constructor" section
     ************************************************************************************************************/

    constructor(context: Context) : super(context) {
        // A bar built in code gets the defaults: app-name title, hidden left and right items,
        // hidden more icon, hidden tabs with fixed height, and a non-clickable title without the
        // accordion drawable.
        initializeView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initializeView(context, attrs)
    }

    /*************************************************************************************************************
     * "private" section
     ************************************************************************************************************/

    private fun initializeView(context: Context, attrs : AttributeSet?) {
        val inflater = LayoutInflater.from(context)
        // With attachToRoot true, the layout's views are added directly under this AppBarLayout,
        // which is why findViewById on this view finds them below.
        inflater.inflate(R.layout.custom_action_bar, this, true)
        titleText = context.getString(R.string.appName)
        if (attrs != null) {
            // Each getter falls back to the field's current value, so an attribute left out of the
            // tag keeps the default set above.
            val typedArray = context.theme.obtainStyledAttributes(attrs,
                    R.styleable.CustomActionBar, 0, 0)
            try {
                isClickableTitle = typedArray.getBoolean(R.styleable.CustomActionBar_customABIsClickableTitle,
                        isClickableTitle)
                isLeftMenuVisible = typedArray.getBoolean(R.styleable.CustomActionBar_customABIsLeftMenuVisible,
                        isLeftMenuVisible)
                isRightMenuVisible = typedArray.getBoolean(R.styleable.CustomActionBar_customABIsRightMenuVisible,
                        isRightMenuVisible)
                isTabLayoutVisible = typedArray.getBoolean(R.styleable.CustomActionBar_customABIsTabLayoutVisible,
                        isTabLayoutVisible)
                titleText = typedArray.getString(R.styleable.CustomActionBar_customABTitleText) ?: titleText
                leftMenuTitle = typedArray.getString(R.styleable.CustomActionBar_customABLeftMenuTitle)
                        ?: leftMenuTitle
                leftMenuIcon = typedArray.getDrawable(R.styleable.CustomActionBar_customABLeftMenuIcon)
                leftMenuContentDescription = typedArray.getString(R.styleable.CustomActionBar_customABLeftMenuContentDescription)
                rightMenuTitle = typedArray.getString(R.styleable.CustomActionBar_customABRightMenuTitle)
                        ?: rightMenuTitle
                rightMenuIcon = typedArray.getDrawable(R.styleable.CustomActionBar_customABRightMenuIcon)
                rightMenuContentDescription = typedArray.getString(R.styleable.CustomActionBar_customABRightMenuContentDescription)
                rightMenuMoreIconVisible = typedArray.getBoolean(R.styleable.CustomActionBar_customABIsRightMenuMoreIconVisible,
                        rightMenuMoreIconVisible)
            } finally {
                // Recycling in finally returns the TypedArray even if one of the getters throws.
                typedArray.recycle()
            }
        }

        // Binding has to follow the inflate and come before the setters below, because every
        // setter writes to these fields.
        mainConstraintLayout = findViewById(R.id.customActionBar_mainToolBarConstraintLayout)
        searchConstraintLayout = findViewById(R.id.customActionBar_searchToolBarConstraintLayout)
        customSearchLayout = findViewById(R.id.customActionBar_toolBarWGSearch)
        customSearchLinearLayout = findViewById(R.id.customActionBar_searchLinearLayout)
        customSearchBackMenuLinearLayout = findViewById(R.id.customActionBar_backMenuLinearLayout)
        titleTextView = findViewById(R.id.customActionBar_toolBarTitleTextView)
        titleConstraintLayout = findViewById(R.id.customActionBar_toolBarTitleConstraintLayout)
        leftMenuTextView = findViewById(R.id.customActionBar_leftMenuTextView)
        leftMenuImageView = findViewById(R.id.customActionBar_leftMenuImageView)
        leftMenuLinearLayout = findViewById(R.id.customActionBar_leftMenuLinearLayout)
        rightMenuTextView = findViewById(R.id.customActionBar_rightMenuTextView)
        rightMenuImageView = findViewById(R.id.customActionBar_rightMenuImageView)
        rightMenuLinearLayout = findViewById(R.id.customActionBar_rightMenuLinearLayout)
        rightMenuMoreImageView = findViewById(R.id.customActionBar_rightMenuMoreImageView)
        tabLayout = findViewById(R.id.customActionBar_tabLayout)
        appBarLayout = findViewById(R.id.customActionBar_appBar)

        // A non-empty title wins: if both customABLeftMenuTitle and an icon are given, only the
        // text is shown and the icon is never applied.
        if (leftMenuTitle.isNotEmpty()) {
            setLeftMenuItem(leftMenuTitle, leftMenuContentDescription)
            isLeftMenuVisible = true
        }
        else if (leftMenuIcon != null) {
            setLeftMenuItem(leftMenuIcon, leftMenuContentDescription)
            isLeftMenuVisible = true
        }
        else {
            hideLeftMenuItem()
            isLeftMenuVisible = false
        }

        // Same priority as the left item: text first, then icon, otherwise the right item is
        // hidden.
        if (rightMenuTitle.isNotEmpty()) {
            setRightMenuItem(rightMenuTitle, rightMenuContentDescription)
            isRightMenuVisible = true
        }
        else if (rightMenuIcon != null) {
            setRightMenuItem(rightMenuIcon, rightMenuContentDescription)
            isRightMenuVisible = true
        }
        else {
            hideRightMenuItem()
            isRightMenuVisible = false
        }

        if (rightMenuMoreIconVisible) {
            showRightMenuMoreIcon()
        }
        else {
            hideRightMenuMoreIcon()
        }

        // Besides visibility, this choice sets the app bar height through updateAppBarHeight.
        if (isTabLayoutVisible) {
            showTabLayout()
        }
        else {
            hideTabLayout()
        }

        setTitle(titleText)
        // A clickable title gets the accordion drawable at its end and reports MenuItem.Title. A
        // non-clickable one has its listener removed and all compound drawables cleared.
        if (isClickableTitle) {
            titleConstraintLayout.isClickable = true
            titleConstraintLayout.setOnClickListener(this)
            updateActionBarAccordion()
        }
        else {
            titleConstraintLayout.isClickable = false
            titleConstraintLayout.setOnClickListener(null)
            updateActionBarAccordion(isClickableTitle)
        }
    }

    /**
     * The default true adds the accordion drawable at the end side with its intrinsic bounds.
     * False removes all four compound drawables.
     */
    private fun updateActionBarAccordion(showActionBarAccordion : Boolean = true) {
        if (showActionBarAccordion) {
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.icon_accordion_open_layer_list, 0)
        }
        else {
            titleTextView.setCompoundDrawables(null, null, null, null)
        }
    }

    /**
     * With tabs hidden, the bar gets the fixed toolbarHeight_default height. With tabs shown it
     * switches to WRAP_CONTENT so the tab row fits below the toolbar. Width is always reset to
     * MATCH_PARENT, and the params are assigned back so the change takes effect.
     */
    private fun updateAppBarHeight(isFixedSize : Boolean) {
        val layoutParams = appBarLayout.layoutParams as AppBarLayout.LayoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT

        if (isFixedSize) {
            layoutParams.height = resources.getDimensionPixelSize(R.dimen.toolbarHeight_default)
        }
        else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        appBarLayout.layoutParams = layoutParams
    }

    /*************************************************************************************************************
     * "public functions" section
     *
     * These are public "utility" actionbar functions so it is not required to utilize the "id" for the bar...
     ************************************************************************************************************/

    fun setTitle(title: String, titleContentDescription : String? = null) {
        titleTextView.text = title

        // A null or empty description leaves the title container's earlier description in place
        // rather than clearing it.
        if (!titleContentDescription.isNullOrEmpty()) {
            titleConstraintLayout.contentDescription = titleContentDescription
        }
    }

    fun focusTitleView(delayMillis : Long = 2000L) {
        // Looks the title container up by id again instead of using titleConstraintLayout, and
        // hands the default 2000 ms delay to BlCommon.
        BlCommon.focusViewForAccessibility(context,
                findViewById(R.id.customActionBar_toolBarTitleConstraintLayout),
                delayMillis)
    }

    /**
     * Returns the live TextView, so changes made through it bypass setTitle and the accordion
     * state this class manages.
     */
    fun getTitleMenuItem() : TextView {
        return titleTextView
    }

    /**
     * Shows the text, hides the icon in the same container, registers this for clicks and makes
     * the container important for accessibility. Calling it again only replaces the text.
     */
    fun setLeftMenuItem(leftMenuTitle: String, leftMenuContentDescription : String? = null) {
        leftMenuTextView.text = leftMenuTitle

        if (!leftMenuContentDescription.isNullOrEmpty()) {
            leftMenuLinearLayout.contentDescription = leftMenuContentDescription
        }

        leftMenuLinearLayout.visibility = View.VISIBLE
        leftMenuTextView.visibility = View.VISIBLE
        leftMenuImageView.visibility = View.GONE
        leftMenuLinearLayout.setOnClickListener(this)

        leftMenuLinearLayout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    /**
     * A null icon still makes the image view visible with whatever drawable it held before. The
     * content description is set only together with a non-null icon.
     */
    fun setLeftMenuItem(leftMenuIcon : Drawable?, leftMenuContentDescription : String? = null) {
        if (leftMenuIcon != null) {
            leftMenuImageView.setImageDrawable(leftMenuIcon)

            if (!leftMenuContentDescription.isNullOrEmpty()) {
                leftMenuLinearLayout.contentDescription = leftMenuContentDescription
            }
        }

        leftMenuLinearLayout.visibility = View.VISIBLE
        leftMenuImageView.visibility = View.VISIBLE
        leftMenuTextView.visibility = View.GONE
        leftMenuLinearLayout.setOnClickListener(this)

        leftMenuLinearLayout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    /**
     * Removing the click listener and accessibility importance means a hidden item can neither
     * report Left nor be announced.
     */
    fun hideLeftMenuItem() {
        leftMenuImageView.visibility = View.GONE
        leftMenuTextView.visibility = View.GONE
        leftMenuLinearLayout.visibility = View.GONE
        leftMenuLinearLayout.setOnClickListener(null)

        leftMenuLinearLayout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    /**
     * In text mode the container is the click target. The icon variant moves the target to the
     * image view, and each variant clears the other's listener so only one view reports Right.
     */
    fun setRightMenuItem(rightMenuTitle: String, rightMenuContentDescription : String? = null) {
        rightMenuTextView.text = rightMenuTitle

        if (!rightMenuContentDescription.isNullOrEmpty()) {
            rightMenuLinearLayout.contentDescription = rightMenuContentDescription
        }

        rightMenuTextView.visibility = View.VISIBLE
        rightMenuImageView.visibility = View.GONE
        rightMenuLinearLayout.setOnClickListener(this)
        rightMenuImageView.setOnClickListener(null)

        rightMenuLinearLayout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    /**
     * The content description goes on the image view, which is the click target in this mode,
     * while accessibility importance is still set on the container.
     */
    fun setRightMenuItem(rightMenuIcon : Drawable?, rightMenuContentDescription : String? = null) {
        if (rightMenuIcon != null) {
            rightMenuImageView.setImageDrawable(rightMenuIcon)

            if (!rightMenuContentDescription.isNullOrEmpty()) {
                rightMenuImageView.contentDescription = rightMenuContentDescription
            }
        }

        rightMenuImageView.visibility = View.VISIBLE
        rightMenuTextView.visibility = View.GONE
        rightMenuImageView.setOnClickListener(this)
        rightMenuLinearLayout.setOnClickListener(null)

        rightMenuLinearLayout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    /**
     * Clears both click targets, so neither the container nor the image view can report Right
     * after this call.
     */
    fun hideRightMenuItem() {
        rightMenuImageView.visibility = View.GONE
        rightMenuTextView.visibility = View.GONE
        rightMenuImageView.setOnClickListener(null)
        rightMenuLinearLayout.setOnClickListener(null)

        rightMenuLinearLayout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    fun getRightMenuItem() : LinearLayout {
        return rightMenuLinearLayout
    }

    /**
     * The more icon is controlled separately from the right menu item and reports MenuItem.More
     * when clicked.
     */
    fun showRightMenuMoreIcon() {
        rightMenuMoreImageView.visibility = View.VISIBLE
        rightMenuMoreImageView.setOnClickListener(this)
    }

    fun hideRightMenuMoreIcon() {
        rightMenuMoreImageView.visibility = View.GONE
        rightMenuMoreImageView.setOnClickListener(null)
    }

    fun getRightMenuMoreItem() : ImageView {
        return rightMenuMoreImageView
    }

    fun toggleSearchBar(showSearchBar: Boolean = true,
                        searchTerm : String = "",
                        contentDescription : String? = null,
                        listener: CustomSearchLayout.CustomWGSearchLayoutListener? = null) {
        // Showing swaps the search container in for the main toolbar and reapplies the search
        // background each time. Hiding swaps back, closes the soft keyboard and ignores the other
        // arguments.
        if (showSearchBar) {
            searchConstraintLayout.visibility = View.VISIBLE
            mainConstraintLayout.visibility = View.GONE
            val searchBackground = ContextCompat.getDrawable(context,
                    R.drawable.background_custom_project_search)
            if (searchBackground != null) {
                customSearchLayout.setCustomBackground(searchBackground)
            }
            // informListener is false, so filling in the initial term does not notify the search
            // listener.
            updateSearchBarTerm(searchTerm, contentDescription, false)

            // A null listener keeps any search listener set earlier instead of removing it.
            if (listener != null) {
                customSearchLayout.setCustomWGSearchLayoutListener(listener)
            }

            // The back button is wired only when the search bar opens, and it leads to the
            // searchBack branch of onClick.
            customSearchBackMenuLinearLayout.setOnClickListener(this)
        }
        else {
            searchConstraintLayout.visibility = View.GONE
            mainConstraintLayout.visibility = View.VISIBLE
            UiCommon.hideSoftKeyboard(context, this)
        }
    }

    fun updateSearchBarTerm(searchTerm : String,
                            contentDescription: String? = null,
                            informListener : Boolean = true) {
        // An empty term clears the field instead of setting empty text.
        if (searchTerm.isNotEmpty()) {
            customSearchLayout.setText(searchTerm, informListener)
        }
        else {
            customSearchLayout.clearText()
        }

        // With accessibility on, the search layout receives accessibility focus after 500 ms and
        // its editor asks for input focus. The content description is rebuilt afterwards from the
        // same term.
        if (BlCommon.isAccessibilityEnabled(context)) {
            BlCommon.focusViewForAccessibility(context, customSearchLayout, 500L)
            customSearchLayout.requestFocusForEditor()
        }

        updateSearchBarContentDescription(searchTerm, contentDescription)
    }

    fun updateSearchBarContentDescription(searchTerm : String,
                                          contentDescription : String? = null) {
        // Example: no description with the term "notes" gives the default search container text
        // followed by the entered-text format filled with "notes". With an empty term, only the
        // default text remains.
        var customContentDescription = contentDescription
        if (customContentDescription == null) {
            customContentDescription = context.getString(R.string.fragmentProject_contentDescriptionSearchContainerText)
        }

        if (searchTerm.isNotEmpty()) {
            customContentDescription += String.format(
                    context.getString(R.string.fragmentProject_contentDescriptionSearchContainerEnteredText),
                    searchTerm)
        }

        // The description goes on the search container, not on the search layout that received
        // focus above.
        customSearchLinearLayout.contentDescription = customContentDescription
    }

    fun setHintText(hintText : String) {
        customSearchLayout.setHintText(hintText)
    }

    fun clearSearchBarText() {
        customSearchLayout.clearText()
    }

    /**
     * Visible tabs change the bar to WRAP_CONTENT height so the tab row is not cut off.
     */
    fun showTabLayout() {
        tabLayout.visibility = View.VISIBLE

        updateAppBarHeight(false)
    }

    fun hideTabLayout() {
        tabLayout.visibility = View.GONE

        updateAppBarHeight(true)
    }

    /**
     * Returns the live TabLayout for callers to add tabs, but visibility and height should still
     * go through showTabLayout and hideTabLayout so they stay matched.
     */
    fun getTabLayout() : TabLayout {
        return tabLayout
    }

    /**
     * Only one listener is kept, so a second call replaces the first. With none set, every click
     * is only logged.
     */
    fun setCustomActionBarListener(listener : CustomActionBarListener) {
        this.listener = listener
    }

    /*************************************************************************************************************
     * "override functions" section
     ************************************************************************************************************/

    override fun onClick(view : View?) {
        // Dispatch is by view id, so a null view or a view with any other id does nothing.
        when (view?.id) {
            R.id.customActionBar_toolBarTitleConstraintLayout -> {
                Log.d(TAG, "Title clicked.")
                listener?.onActionbarClicked(MenuItem.Title)
            }

            R.id.customActionBar_leftMenuLinearLayout -> {
                Log.d(TAG, "Left menu button clicked.")
                listener?.onActionbarClicked(MenuItem.Left)
            }

            // Both ids map to Right because the text and icon variants move the click listener
            // between the container and the image view.
            R.id.customActionBar_rightMenuLinearLayout,
            R.id.customActionBar_rightMenuImageView -> {
                Log.d(TAG, "Right menu button clicked.")
                listener?.onActionbarClicked(MenuItem.Right)
            }

            R.id.customActionBar_rightMenuMoreImageView -> {
                Log.d(TAG, "Title clicked.")
                listener?.onActionbarClicked(MenuItem.More)
            }

            // The bar hides the search UI and keyboard itself before notifying, so the listener
            // already sees the main toolbar restored.
            R.id.customActionBar_backMenuLinearLayout -> {
                Log.d(TAG, "Search back clicked.")
                toggleSearchBar(false, "")
                listener?.onActionbarClicked(MenuItem.searchBack)
            }
        }
    }
}
