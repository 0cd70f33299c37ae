package com.melvivik.writer.base.view.fragment.guide

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melvivik.libs.tooltips.NexusTooltip
import com.melvivik.mobile.customtagbar.model.CustomTag
import com.melvivik.mobile.customtagbar.view.CustomTagContainerView
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.adapter.wg.AdapterAssets
import com.melvivik.writer.base.model.guide.WGAsset.FilterItem
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.tool.autobahn.AutobahnRequest
import com.melvivik.writer.base.tool.autobahn.AutobahnService
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.bl.BlCommonGuide
import com.melvivik.writer.base.util.bl.WGAssembler
import com.melvivik.writer.base.util.ui.CustomExceptionHandlerLayout
import com.melvivik.writer.base.util.ui.DividerItemDecoration
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBarGuide
import com.melvivik.writer.base.util.ui.guide.CustomSearchLayout
import com.melvivik.writer.base.view.dialog.DialogCustomAlert
import com.melvivik.writer.base.view.dialog.guide.BottomSheetDialogSortAssets
import com.melvivik.writer.base.view.dialog.guide.DialogFilterWGAssets
import com.melvivik.writer.base.view.fragment.FragmentBase
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.wg.model.PWAsset
import com.melvivik.writer.lib.wg.model.PWBookmarkRequest
import com.melvivik.writer.lib.wg.model.PWBookmarkResponse
import com.melvivik.writer.lib.wg.model.PWBookmarksResponse
import com.melvivik.writer.lib.wg.net.PWWritersGuideService
import com.melvivik.writer.lib.wg.tool.callback.PWRequestBookmarksCallback

/**
 * The base asset fragment used by other fragment that extend this class.
 */
abstract class FragmentAssetBase : FragmentBase(), View.OnClickListener,
    BottomSheetDialogSortAssets.DialogSortAssetsListener,
    DialogFilterWGAssets.DialogFilterWGAssetsListener {

    protected var mRecyclerView: RecyclerView? = null
    protected var mDividerItemDecoration: DividerItemDecoration? = null

    private var mAssetsAdapter: AdapterAssets? = null

    protected var errorEventReceived: PWErrorEvent? = null
    protected var customExceptionHandlerLayout: CustomExceptionHandlerLayout? = null
    /**
     * Saved and restored, and it selects which layout updateUI shows.
     */
    protected var currentScreenStatus = SCREEN_STATUS_IDLE
    /**
     * This default matches none of the tag constants. Until a subclass assigns a real tag, lookups
     * fall into the fallback branches: processReceivedData enables pull to refresh, and
     * getScreenName returns TAG.
     */
    protected var tagCurrent = "current_tag"
    protected var isFragmentForeGround = false
    /**
     * The default is 701; see updateSortBy for the code table.
     */
    protected var sortBy: Int = 701
    protected var suggestedAssets: ArrayList<PWAsset>? = null
    protected var searchSuggestions: ArrayList<String>? = null

    protected var fragmentAssetsBaseListener: FragmentAssetBaseListener? = null
    protected var filterItems: ArrayList<FilterItem>? = null

    private var mCustomFilterOptionsBar: CustomTagContainerView<FilterItem>? = null
    /**
     * Read by the scroll listener, so bars that were never shown are not shown on scroll.
     */
    private var isFilterBarApplied: Boolean = false
    private var mTooltipForGuideFilter: NexusTooltip? = null
    private var scrolledDistance: Int = 0
    private var isFilterAndSortBarContainerHidden: Boolean = false
    /**
     * Starts locked, so scrolling cannot hide the sort and filter bars until the first
     * scroll-state change. While the user drags, the lock is back on, so the bars only toggle
     * during a fling or a programmatic scroll.
     */
    private var isFilterBarLocked: Boolean = true

    /**
     * Contract interface for fragment asset listeners
     */
    interface FragmentAssetBaseListener {
        /**
         * Listener called when user selects particular assets
         */
        fun onAssetSelected(asset: PWAsset)
    }

    /**
     * Called when a fragment is first attached to its context
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement FragmentAssetBaseListener; any other host fails
        // immediately with a RuntimeException.
        if (context is FragmentAssetBaseListener) {
            fragmentAssetsBaseListener = context
        } else {
            throw RuntimeException("$context must implement FragmentAssetBaseListener")
        }
    }

    /**
     * Called when a fragment has been de-attached from its activity.
     */
    override fun onDetach() {
        super.onDetach()
        // Cleared so selections after detach reach no host.
        fragmentAssetsBaseListener = null
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "FragmentAssetBase:onStart()")
        BusManager.register(this)
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "FragmentAssetBase:onResume()")
        // Set on every resume; cleared when an asset is opened.
        isFragmentForeGround = true
        // Runs on every resume, so each return to the screen is reported.
        pushAnalytics()
    }

    override fun onStop() {
        Log.d(TAG, "FragmentAssetBase:onStop()")
        // The bus registration is kept across an ordinary stop; only a fragment that is exiting
        // unregisters. onStart registers again on every start.
        if (isFragmentGoingToExit) {
            BusManager.unregister(this)
            Log.d(TAG, "FragmentAssetBase:onStop():Bus manager unregistered.")
        }
        super.onStop()
    }

    /**
     * Automatic method called in the UI Lifecycle to create the View Hierarchy for the Fragment.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_asset, container, false)
    }

    /**
     * View hierarchy has been created and is about to be rendered.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Ensure Writers Guide service initialized.
        WriterApplication.getInstance().initializeWritersGuideService()

        // State is restored before the action bar is set up, so the title below uses the restored
        // tag.
        if (savedInstanceState != null) {
            // Restore instance state
            currentScreenStatus = savedInstanceState.getInt(EXTRA_KEY_SCREEN_STATUS)
            sortBy = savedInstanceState.getInt(EXTRA_KEY_SORT_BY)
            // Falls back to the browse tag if no tag was saved.
            tagCurrent = savedInstanceState.getString(EXTRA_KEY_CURRENT_TAG, TAG_FRAGMENT_ASSETS)
            filterItems = savedInstanceState.getParcelableArrayList(EXTRA_KEY_FILTER_ITEMS)
            // Missing suggested assets become an empty list, while searchSuggestions may stay
            // null. The no-results-with-suggestions state dereferences both.
            suggestedAssets =
                savedInstanceState.getParcelableArrayList(EXTRA_KEY_SUGGESTED_ASSETS) ?: ArrayList()
            searchSuggestions = savedInstanceState.getStringArrayList(EXTRA_KEY_SUGGESTIONS)

            updateUI()

            //reattach FilterFragment listener if not null
            if (filterItems != null) {
                // After recreation, the framework restores the dialog fragments but not their
                // listener references. Both dialogs are pointed back at this instance so their
                // callbacks reach it.
                val fragmentManager = activity?.supportFragmentManager!!

                //reattach listener on DialogFilterWGAssets fragment
                DialogFilterWGAssets.update(fragmentManager, filterItems!!, this)
            }
            //reattach sort options dialog listener
            val bottomSheetDialogSortAssets = activity!!.supportFragmentManager
                .findFragmentByTag(BottomSheetDialogSortAssets.TAG)
            if (bottomSheetDialogSortAssets != null && bottomSheetDialogSortAssets is BottomSheetDialogSortAssets) {
                bottomSheetDialogSortAssets.setDialogSortAssetsListener(this)
            }

        }

        // Initialize custom tag container view
        mCustomFilterOptionsBar =
            view.findViewById(R.id.fragmentAssetBase_customFilterOptionsView) as CustomTagContainerView<FilterItem>?

        // Initialize UI.
        initializeActionBar()
    }

    /**
     * Save the current Fragment state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Everything restored in onViewCreated is written here. The null lists are saved as null
        // and read back the same way.
        outState.putInt(EXTRA_KEY_SCREEN_STATUS, currentScreenStatus)
        outState.putInt(EXTRA_KEY_SORT_BY, sortBy)
        outState.putString(EXTRA_KEY_CURRENT_TAG, tagCurrent)
        outState.putParcelableArrayList(EXTRA_KEY_FILTER_ITEMS, filterItems)
        outState.putStringArrayList(EXTRA_KEY_SUGGESTIONS, searchSuggestions)
        outState.putParcelableArrayList(EXTRA_KEY_SUGGESTED_ASSETS, suggestedAssets)
    }

    /**
     * Show the dialog for filter assets.
     */
    open fun openFilterOptionsDialog() {

        //Generate filter items and show Filter dialog to user
        if (filterItems == null) {
            // Generated once and then reused, so earlier selections are still ticked the next time
            // the dialog opens.
            filterItems = WGAssembler.generateFilterItems()
        }
        val fragmentManager = activity?.supportFragmentManager!!
        DialogFilterWGAssets.show(fragmentManager, filterItems!!, this)
    }

    override fun onDoneButtonClicked(filterItems: ArrayList<FilterItem>) {
        Log.d(TAG, "DialogFilterWGAssets Done button tapped.")
        // The dialog's list replaces the stored one and is what gets saved and restored.
        this.filterItems = filterItems
        updateFilterOptions()
    }

    /**
     * Set asset array depending upon current open tab in writer guide
     */
    protected fun setAssets(assets: ArrayList<PWAsset>) {
        // Stored under the current tag, replacing that tag's previous list.
        assetsMap[tagCurrent] = assets
    }

    /**
     * Get asset array depending upon current open tab in writer guide
     */
    protected fun getAssets(): ArrayList<PWAsset> {
        // An absent tag yields a fresh empty list that is not stored in the map, so adding to the
        // returned list changes nothing until it is passed to setAssets.
        var array: ArrayList<PWAsset>? = assetsMap[tagCurrent]
        if (array == null) array = ArrayList()
        return array
    }

    /**
     * Initialize the custom action bar
     */
    private fun initializeActionBar() {
        (requireView().findViewById(R.id.fragmentAssetBase_customActionBarGuide) as CustomActionBarGuide).setCustomActionBarGuideListener(
            object : CustomActionBarGuide.CustomActionBarGuideListener {
                override fun onActionbarClicked(menuItem: CustomActionBarGuide.MenuItem, data: Bundle?) {
                    when (menuItem) {
                        // The host is notified first, and then this tag's stored results are
                        // dropped.
                        CustomActionBarGuide.MenuItem.Left -> {
                            if (fragmentBaseInteractionListener != null) {
                                fragmentBaseInteractionListener!!.onFragmentBaseInteraction(
                                    FragmentBase.FragmentBaseInteractions(FragmentBase.FragmentBaseInteractions.ACTION_ON_BACK_PRESSED)
                                )
                            }
                            /* Clearing previous search results. */
                            setAssets(ArrayList())
                        }
                        CustomActionBarGuide.MenuItem.Right -> openFilterOptionsDialog()
                        else -> Log.d(TAG, "Clicked item: $menuItem")
                    }
                }
            })
        // Set the title
        updateCustomActionBarGuide(fragmentTag = tagCurrent, leftMenuTitle = "", titleText = getString(
            R.string.fragmentGuideTitle))

        // Set focus on custom action bar fragment guide title
        (requireView().findViewById(R.id.fragmentAssetBase_customActionBarGuide) as CustomActionBarGuide).focusTitleView()
    }

    /**
     * @param fragmentTag           Used to identify which fragment is being used. Used in filtering.
     * @param leftMenuTitle         Label for the left menu button that navigates back to the Writer's Guide.
     * @param titleText             Label of title of screen (or null to use the default)
     * @param filterVisibility      Whether to show the Filter icon or not.
     */
    protected fun updateCustomActionBarGuide(fragmentTag: String, leftMenuTitle: String?, titleText: String?, filterVisibility: Int = View.INVISIBLE) {
        UiCommon.hideSoftKeyboard(activity!!)
        // The search-result screen keeps its current title and search text; every other screen
        // gets its title reset and its search bar emptied.
        if (fragmentTag != TAG_FRAGMENT_ASSETS_SEARCH_RESULT) {
            (requireView().findViewById(R.id.fragmentAssetBase_customActionBarGuide) as CustomActionBarGuide).setTitle(titleText
                    ?: getString(R.string.fragmentGuideTitle))
            // Clearing here is what drops a prefilled term on non-search screens.
            clearCustomSearchBar()
        }

        // Set the left navigation item
        val leftNavigationItemContentDescription =
            String.format(getString(R.string.contentDescription_navigateTo), getString(R.string.contentDescription_writersGuide))
        (requireView().findViewById(R.id.fragmentAssetBase_customActionBarGuide) as
                CustomActionBarGuide).setLeftMenu(ContextCompat.getDrawable(context!!,
                R.drawable.ic_back_black), leftMenuTitle ?: "", leftNavigationItemContentDescription)

        // Set the right navigation text if filter is visible
        if(filterVisibility == View.VISIBLE) {
            (requireView().findViewById(R.id.fragmentAssetBase_customActionBarGuide) as CustomActionBarGuide).setRightMenuItem(getString(
                    R.string.base_action_bar_textView_toolBarWGRight_text), getString(R.string.baseActionbar_contentDescription_filterOptions))
        }
        else
        {
            (requireView().findViewById(R.id.fragmentAssetBase_customActionBarGuide) as CustomActionBarGuide).hideRightMenuItem(fragmentTag == TAG_FRAGMENT_ASSETS_SEARCH_RESULT)
        }

        // Show tooltip (9905: guide filter tooltip)
        if (BlCommon.shouldShowTooltip(context!!, 9905) && filterVisibility == View.VISIBLE) {

            // With accessibility on, no visual tooltip is shown. After 5000 ms, the tooltip text
            // is appended to the filter button's content description and the tooltip is marked as
            // shown.
            if (BlCommon.isAccessibilityEnabled(context!!)) {
                // Update the content description after delay
                try {
                    // Runnable to be run with an handler, after a delay of 5 seconds (5000 milliseconds).
                    val updateContentDescription = object : Runnable {
                        override fun run() {
                            if (!isAdded || view == null) return
                            (requireView().findViewById(R.id.fragmentAssetBase_customActionBarGuide) as
                                    CustomActionBarGuide).getRightMenuItem().contentDescription =
                                    getString(R.string.tooltips_guideFilterTitle) + getString(R.string.tooltips_guideFilterSubText)

                            BlCommon.setTooltipShown(context!!, 9905)
                        }
                    }
                    // Handler() binds to the calling thread's looper, so the runnable runs on the
                    // thread that built the action bar.
                    val handler = Handler()
                    handler.postDelayed(updateContentDescription, 5000)
                } catch (e: Exception) {
                    Log.d(TAG, "[Content description for Guide filter]Exception Occurred: ${e.message}")
                    e.printStackTrace()
                }
            } else {
                // Show the guide filter tooltip
                mTooltipForGuideFilter = BlCommon.getNexusTooltip(
                        context!!,
                        9905,
                        (requireView().findViewById(R.id.fragmentAssetBase_customActionBarGuide) as CustomActionBarGuide).getRightMenuItem() as View,
                        getString(R.string.tooltips_guideFilterTitle),
                        getString(R.string.tooltips_guideFilterSubText),
                        Gravity.BOTTOM,
                        this)
                // On the visual path, this code does not mark the tooltip as shown; only the
                // accessibility path calls setTooltipShown.
                mTooltipForGuideFilter?.show()
            }
        }
    }

    /**
     * @param fragmentTag           Used to identify which fragment is being used. Used in filtering.
     * @param leftMenuTitle         Label for the left menu button that navigates back to the Writer's Guide.
     * @param listener              Used to inform the Activity / Fragment
     * @param searchTerm            Prepopulate the searchbar with searchTerm. If empty string is passed in then nothing.
     * @param filterVisibility      Whether to show the Filter icon or not.
     */
    protected fun updateCustomActionBarGuideWithSearchBar(fragmentTag: String, leftMenuTitle: String?, listener: CustomSearchLayout.CustomWGSearchLayoutListener,
            searchTerm: String = "", filterVisibility: Int = View.INVISIBLE) {
        // Add a search bar to the action bar
        (requireView().findViewById(R.id.fragmentAssetBase_customActionBarGuide) as
                CustomActionBarGuide).showCustomSearchBar(searchTerm, listener)
        // The search bar is shown first and the shared setup runs after it. For any tag other than
        // the search-result tag, that setup clears the search text, so the prefilled searchTerm
        // survives only on the search-result screen.
        updateCustomActionBarGuide(fragmentTag, leftMenuTitle, null, filterVisibility)
    }

    /**
     * @param searchTerm            Update the search term in the search box.
     * @param informListener        Set this to false to NOT inform the listener
     */
    protected fun updateCustomSearchBar(searchTerm: String, informListener: Boolean = false) {
        (requireView().findViewById(R.id.fragmentAssetBase_customActionBarGuide) as CustomActionBarGuide).updateSearchBarTerm(searchTerm, informListener)
    }

    /**
     * @param   searchTerm  Update the content description for search bar based on search term
     */
    protected fun updateSearchBarContentDescription(searchTerm: String){
        (requireView().findViewById(R.id.fragmentAssetBase_customActionBarGuide) as CustomActionBarGuide).updateSearchBarContentDescription(searchTerm)
    }

    /**
     * Remove the custom search bar
     */
    protected fun clearCustomSearchBar() {
        (requireView().findViewById(R.id.fragmentAssetBase_customActionBarGuide) as
                CustomActionBarGuide).clearSearchBarText()
    }

    private fun updateFilterOptions() {
        mAssetsAdapter?.filterAssets(this.filterItems, this.tagCurrent, this.sortBy)

        // Display selected filters in form of tags
        updateFilterOptionsView()

        // Push filter analytics
        val filterOptions = getAnalyticsFilterType()
        pushFilterAnalytics(filterOptions,getAnalyticsSortType())
    }

    /**
     * Clears every selection but keeps the list itself, so the dialog reopens with the same items
     * all unticked.
     */
    private fun clearFilterOptions() {
        //Reset all filters
        filterItems?.forEach { it.isItemSelected = false }
        mAssetsAdapter?.filterAssets(this.filterItems, this.tagCurrent, this.sortBy)

        // Display selected filters in form of tags
        updateFilterOptionsView()
        // The clear is announced only when accessibility is on, because the tag bar simply
        // disappears without any other cue.
        if(BlCommon.isAccessibilityEnabled(activity!!)) {
            val message = getString(R.string.fragmentAssetBase_contentDescriptionClearedAllFilterOptions)
            BlCommon.announceForAccessibility(activity!!, message)
        }
    }

    private fun updateFilterOptionsView() {
        // Generate list of enabled filter items
        val enabledFilterItems: ArrayList<FilterItem> = getEnabledFilters(filterItems)

        // The bar is shown only when at least one filter is selected; isFilterBarApplied mirrors
        // this so the scroll handler knows whether to toggle it.
        if (enabledFilterItems.size > 0) {

            // Show filter option view
            mCustomFilterOptionsBar?.visibility = View.VISIBLE
            isFilterBarApplied = true

            // Generate custom tags
            val customTags: ArrayList<CustomTag<FilterItem>> = generateCustomTags(enabledFilterItems)

            // Update custom tag container view
            val maxVisibleFilterItems = resources.getInteger(R.integer.fragmentAssetBase_maxVisibleFilterItems)
            // Tags beyond the integer resource limit are collapsed; tapping the overflow opens the
            // full filter dialog.
            mCustomFilterOptionsBar?.setCustomTags(customTags, maxVisibleFilterItems)
            // The listener is replaced on every refresh, so it always acts on the current filter
            // list.
            mCustomFilterOptionsBar?.setCustomTagContainerListener(object :
                    CustomTagContainerView.CustomTagContainerListener<FilterItem> {

                override fun onCustomTagRemoved(customTag: CustomTag<FilterItem>?) {
                    clearFilterItem(customTag?.item)
                    updateFilterOptions()
                }

                override fun onCustomTagClearAllClicked() {
                    clearFilterOptions()
                }

                override fun onCustomTagMoreTagsClicked() {
                    openFilterOptionsDialog()
                }
            })
        } else {
            // Hide filter option view
            mCustomFilterOptionsBar?.visibility = View.GONE
            isFilterBarApplied = false
        }
    }

    private fun clearFilterItem(selectedItem: FilterItem?) {
        if (selectedItem != null && filterItems != null) {
            //Reset selected item
            filterItems?.forEach {
                // Items are matched by title, not by identity. Every item sharing the removed
                // tag's title is deselected. A null tag or a null list changes nothing.
                if (it.itemTitle == selectedItem.itemTitle) {
                    it.isItemSelected = false
                }
            }
        }
    }

    private fun generateCustomTags(enabledFilterItems: ArrayList<FilterItem>): ArrayList<CustomTag<FilterItem>> {
        // Create list of custom tags to show
        val customTags: ArrayList<CustomTag<FilterItem>> = ArrayList()
        for (item in enabledFilterItems) {
            customTags.add(CustomTag(item.itemTitle, item))
        }
        return customTags
    }

    /**
     * Returns the selected items in list order. A null list yields an empty list, which callers
     * treat as no active filter.
     */
    private fun getEnabledFilters(filterItems: ArrayList<FilterItem>?): ArrayList<FilterItem> {
        // Generate list of enabled filter items
        val enabledFilterItems: ArrayList<FilterItem> = ArrayList()
        filterItems?.forEach {
            if (it.isItemSelected) {
                enabledFilterItems.add(it)
            }
        }

        return enabledFilterItems
    }

    /**
     * Close button tapped in DialogFilterWGAssets.
     */
    override fun onCloseButtonClicked() {
        Log.d(TAG, "DialogFilterWGAssets Close button tapped.")
    }

    /**
     * Initialize UI.
     */
    protected open fun initUI() {
        // Set Asset recycler view
        mRecyclerView = requireView().findViewById(R.id.fragmentAssetBase_recyclerView) as RecyclerView
        mRecyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val dividerDrawableResId: Int = R.drawable.divider_recycler_view
        val dividerMarginLeftPx = resources.getDimension(R.dimen.wg_itemAssetDivider_marginLeft)
        // The margin dimension is converted to pixels and truncated to an int.
        mDividerItemDecoration = DividerItemDecoration(context!!, dividerDrawableResId, dividerMarginLeftPx.toInt())
        mRecyclerView?.addItemDecoration(mDividerItemDecoration!!)

        // UI should not change until user selects a control
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        //hide progress
        val progressBar = requireView().findViewById(R.id.fragmentAssetBase_progressBar) as ProgressBar
        progressBar.visibility = View.INVISIBLE

        // Set up customExceptionHandlerLayout
        customExceptionHandlerLayout = requireView().findViewById(R.id.fragmentAssetBase_customExceptionHandlerLayout) as CustomExceptionHandlerLayout
        customExceptionHandlerLayout?.setCustomExceptionHandlerLayoutListener(object : CustomExceptionHandlerLayout.CustomExceptionHandlerLayoutListener {
            override fun reTry() {
                Log.d(TAG, "FragmentAssetBase::retry called.")
                onRetryClicked()
            }
        })

        // Added once per initUI call; subclasses call initUI after the view exists.
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Holds only the latest frame's delta, not a running total.
                scrolledDistance = dy;

                // Hide or show the sort and filter bars while scrolling, unless the filter bar is locked
                if ( !isFilterBarLocked && currentScreenStatus != SCREEN_STATUS_SUGGESTIONS ) {
                    // Content moving up (dy > 0) hides the bars and moving down shows them. The
                    // hidden flag ensures each visibility change happens once per direction rather
                    // than on every scroll event.
                    if (dy > 0 && !isFilterAndSortBarContainerHidden) {
                        // Hide sort by container
                        requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_sortContainerLinearLayout).visibility = View.GONE
                        if(isFilterBarApplied) {
                            // Hide custom filter if shown
                            requireView().findViewById<CustomTagContainerView<FilterItem>>(R.id.fragmentAssetBase_customFilterOptionsView).visibility = View.GONE
                        }
                        isFilterAndSortBarContainerHidden = true
                    } else if (dy < 0 && isFilterAndSortBarContainerHidden) {
                        // Show sort by container
                        requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_sortContainerLinearLayout).visibility = View.VISIBLE
                        if(isFilterBarApplied) {
                            // Show custom filter if applied
                            requireView().findViewById<CustomTagContainerView<FilterItem>>(R.id.fragmentAssetBase_customFilterOptionsView).visibility = View.VISIBLE
                        }
                        isFilterAndSortBarContainerHidden = false
                    }
                }
            }

            // Only the dragging state locks; settling and idle unlock.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Lock the filter bar while the user is dragging.
                isFilterBarLocked = (newState == RecyclerView.SCROLL_STATE_DRAGGING)
            }
        })
    }

    /**
     * Reset the UI.
     */
    protected fun resetUI() {
        // The status is reset before updateUI so the idle layout is what gets drawn. Adapter
        // contents and filter selections are also dropped.
        currentScreenStatus = SCREEN_STATUS_IDLE
        customExceptionHandlerLayout?.hideContainer()
        mAssetsAdapter?.clear()
        clearFilterOptions()
        updateUI()
    }

    /**
     * Update UI.
     */
    protected open fun updateUI() {
        // Views shared by several states are hidden first, and each state below then shows only
        // what it needs.
        customExceptionHandlerLayout?.hideContainer()

        // Hide suggestion view
        requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_didYouMeanContainerLinearLayout).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.fragmentAssetBase_suggestedResourcesTextView).visibility = View.GONE

        // Hide sort container
        requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_sortContainerLinearLayout).visibility = View.GONE

        // Hide progress bar
        val progressBar = requireView().findViewById(R.id.fragmentAssetBase_progressBar) as ProgressBar
        progressBar.visibility = View.GONE

        if (view != null) {
            when (currentScreenStatus) {
                SCREEN_STATUS_IDLE -> {
                    // Hide empty message text
                    requireView().findViewById<TextView>(R.id.fragmentAssetBase_textView_assetsEmptyMessage).visibility = View.GONE
                    //hide no search result found layout
                    requireView().findViewById<View>(R.id.fragmentAssetBase_noSearchResultFoundLayout).visibility = View.GONE

                    // Show filter container
                    requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_assetFilterLinearLayout).visibility = View.VISIBLE
                    // Hide the swipe to refresh
                    requireView().findViewById<SwipeRefreshLayout>(R.id.fragmentAssetBase_swipeToRefreshLayout).visibility = View.INVISIBLE

                }

                // The progress bar is the only content view shown while loading.
                SCREEN_STATUS_REQUEST_IN_PROGRESS -> {
                    // Show filter container
                    requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_assetFilterLinearLayout).visibility = View.VISIBLE

                    // Hide the swipe to refresh
                    requireView().findViewById<SwipeRefreshLayout>(R.id.fragmentAssetBase_swipeToRefreshLayout).visibility = View.INVISIBLE

                    // Show progress bar
                    requireView().findViewById<ProgressBar>(R.id.fragmentAssetBase_progressBar).visibility = View.VISIBLE

                    // Hide empty message text
                    requireView().findViewById<TextView>(R.id.fragmentAssetBase_textView_assetsEmptyMessage).visibility = View.GONE

                    //hide no search result found layout
                    requireView().findViewById<View>(R.id.fragmentAssetBase_noSearchResultFoundLayout).visibility = View.GONE
                }

                // All of the success layout work is done in processReceivedData.
                SCREEN_STATUS_REQUEST_SUCCESS -> {
                    // Show filter container
                    requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_assetFilterLinearLayout).visibility = View.VISIBLE

                    processReceivedData()
                }

                SCREEN_STATUS_ERROR -> {
                    if (errorEventReceived != null) {
                        // An inline error needs a stored event; without one, this state leaves the
                        // screen hidden. The flag passed is false only on the search-result
                        // screen.
                        customExceptionHandlerLayout?.showErrorInline(errorEventReceived!!, tagCurrent != TAG_FRAGMENT_ASSETS_SEARCH_RESULT)
                    }
                }

                // The sort and filter bars are never toggled by scrolling in this state; see the
                // scroll listener.
                SCREEN_STATUS_SUGGESTIONS -> {
                    // Show the swipe to refresh
                    requireView().findViewById<SwipeRefreshLayout>(R.id.fragmentAssetBase_swipeToRefreshLayout).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_assetContainerLinearLayout).visibility = View.VISIBLE
                    // Show filter container
                    requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_assetFilterLinearLayout).visibility = View.VISIBLE

                    // Disable swipe to refresh
                    requireView().findViewById<SwipeRefreshLayout>(R.id.fragmentAssetBase_swipeToRefreshLayout)?.isEnabled = false

                }

                SCREEN_STATUS_NO_RESULTS_WITH_SUGGESTIONS -> {
                    // The current tag's list is emptied first, so the count and empty checks see
                    // no results and the suggested assets are shown instead.
                    setAssets(ArrayList())
                    // Show the swipe to refresh
                    requireView().findViewById<SwipeRefreshLayout>(R.id.fragmentAssetBase_swipeToRefreshLayout).visibility = View.VISIBLE
                    // Disable swipe to refresh
                    requireView().findViewById<SwipeRefreshLayout>(R.id.fragmentAssetBase_swipeToRefreshLayout)?.isEnabled = false
                    // Show sort view
                    requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_sortContainerLinearLayout).visibility = View.VISIBLE
                    // Show suggestion views
                    requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_didYouMeanContainerLinearLayout).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.fragmentAssetBase_suggestedResourcesTextView).visibility = View.VISIBLE
                    // Hide filter container
                    requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_assetFilterLinearLayout).visibility = View.GONE

                    // This state requires both searchSuggestions and suggestedAssets to be set.
                    updateSearchSuggestions(searchSuggestions!!, suggestedAssets!!)
                }

                // The inline error layout is not used here; the no-results message is shown
                // instead.
                SCREEN_STATUS_ERROR_SEARCH_ASSETS -> {
                    // Show the swipe to refresh
                    requireView().findViewById<SwipeRefreshLayout>(R.id.fragmentAssetBase_swipeToRefreshLayout).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_assetFilterLinearLayout).visibility = View.VISIBLE

                    // Disable swipe to refresh
                    requireView().findViewById<SwipeRefreshLayout>(R.id.fragmentAssetBase_swipeToRefreshLayout)?.isEnabled = false
                    // Display no search results found message
                    toggleShowNoSearchResultsMessage(true)
                }
            }
        }
    }

    /**
     * Assumes the current tag's assets are already stored through setAssets.
     */
    private fun processReceivedData() {
        // Show the swipe to refresh
        requireView().findViewById<SwipeRefreshLayout>(R.id.fragmentAssetBase_swipeToRefreshLayout).visibility = View.VISIBLE

        // Browse and search results have no pull to refresh but do show sorting. Core concepts
        // have neither. Every other tag, bookmarks included, gets pull to refresh.
        if (tagCurrent == TAG_FRAGMENT_ASSETS || tagCurrent == TAG_FRAGMENT_ASSETS_SEARCH_RESULT) {
            // Disable swipe to refresh
            requireView().findViewById<SwipeRefreshLayout>(R.id.fragmentAssetBase_swipeToRefreshLayout)?.isEnabled = false
            // Show sort view
            requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_sortContainerLinearLayout).visibility = View.VISIBLE
        }else if(tagCurrent == TAG_FRAGMENT_ASSETS_CORE_CONCEPTS){
            // Disable swipe to refresh
            requireView().findViewById<SwipeRefreshLayout>(R.id.fragmentAssetBase_swipeToRefreshLayout)?.isEnabled = false
            // Hide sort view
            requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_sortContainerLinearLayout).visibility = View.GONE

            if(UiCommon.isTablet(context!!)){
                // On tablets, reset the left, top and right margins of the asset container.
                val assetContainerLayoutParams:LinearLayout.LayoutParams = requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_assetContainerLinearLayout).layoutParams as LinearLayout.LayoutParams
                // On tablets, the core-concept list gets 15dp of margin on the left, top and
                // right, and none at the bottom.
                assetContainerLayoutParams.setMargins(
                        UiCommon.dpToPx(15, resources),
                        UiCommon.dpToPx(15, resources),
                        UiCommon.dpToPx(15, resources),
                        0)
                requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_assetContainerLinearLayout).layoutParams = assetContainerLayoutParams
            }
        }
        else {
            // Enable swipe to refresh
            requireView().findViewById<SwipeRefreshLayout>(R.id.fragmentAssetBase_swipeToRefreshLayout)?.isEnabled = true

            // Set up refresh listeners
            requireView().findViewById<SwipeRefreshLayout>(R.id.fragmentAssetBase_swipeToRefreshLayout)?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // The spinner is stopped at once; the reload itself is left to onRetryClicked.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.fragmentAssetBase_swipeToRefreshLayout)?.isRefreshing = false
                    onRetryClicked()
                }
            })
            // Show sort view
            requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_sortContainerLinearLayout).visibility = View.VISIBLE
        }
        //hide empty view text
        requireView().findViewById<TextView>(R.id.fragmentAssetBase_textView_assetsEmptyMessage).visibility = View.GONE
        //hide no result found layout
        requireView().findViewById<View>(R.id.fragmentAssetBase_noSearchResultFoundLayout).visibility = View.GONE
        if (tagCurrent == TAG_FRAGMENT_ASSETS_SEARCH_RESULT) {
            // On the search screen, the no-results message appears only when both the results and
            // the suggested assets are empty.
            val displayNoResultsMessage = getAssets().size == 0 && (suggestedAssets.isNullOrEmpty())
            toggleShowNoSearchResultsMessage(displayNoResultsMessage)
        }else if (tagCurrent == TAG_FRAGMENT_ASSETS_BOOKMARKS) {
            // Show no bookmarks found string resource
            val displayNoBookmarkMessage = getAssets().size == 0
            toggleShowNoBookmarksMessage(displayNoBookmarkMessage)
        }

        // Update the adapter with the assets
        updateAssetsAdaptor(getAssets())
    }

    private fun updateAssetsAdaptor(assets: ArrayList<PWAsset>?) {
        var assetCount = 0
        // A new adapter is built only for a non-empty list. For an empty one, the existing adapter
        // stays attached and the count shows 0.
        if (assets != null && !assets.isEmpty()) {
            initializeAssetAdapter(assets)

            updateFilterOptions()
            // The adapter's count is preferred because filterAssets has just run on it, so it
            // reflects the active filters.
            assetCount = mAssetsAdapter?.itemCount ?: assets.size
        }

        // Update assets count
        updateAssetsCount(assetCount)
        // Always runs, even with no assets. It re-sorts, rewires the sort bar and pushes filter
        // analytics.
        updateSortBy(sortBy)

    }

    private fun initializeAssetAdapter(assets: ArrayList<PWAsset>) {
        // A new adapter is created on each call; callbacks use the tagCurrent in effect when they
        // fire.
        mAssetsAdapter = AdapterAssets(assets, object : AdapterAssets.ListenerAdapterAssets {
            override fun onAssetClicked(asset: PWAsset) {
                Log.d(tagCurrent, "Asset Selected:ID[${asset.id}], Name[${asset.title}]")
                // Cleared before opening the asset. While it is false, later bookmark results show
                // no snackbar, no announcement and no analytics. onResume sets it back to true.
                isFragmentForeGround = false
                // Ensure Autobahn is initialized.
                try {
                    Log.d(tagCurrent, "Push Asset To Autobahn:ID[${asset.id}], Name[${asset.title}]")
                    // Any failure building or sending the event, including a null course, id or
                    // title hitting !!, is caught and logged. The host listener below is therefore
                    // still told about the selection.
                    WriterApplication.getInstance().initializeAutobahnService()
                    val request = AutobahnRequest(appActivityAreaCode = asset.course!!,
                        contentId = asset.id!!,
                        contentType = asset.contentType.key, docSeqId = asset.id!!, pageTitle = asset.title!!)
                    AutobahnService.pushUserLoadContentEvent(request)
                }catch (e: Exception){
                    Log.d(TAG, "[fragmentAssetBase:AutobahnService.pushUserLoadContentEvent()]Exception Occurred:${e.message}")
                }
                fragmentAssetsBaseListener?.onAssetSelected(asset)
            }

            override fun onAssetBookmarkIconClicked(asset: PWAsset, position: Int) {
                Log.d(tagCurrent, "Asset Selected:ID[" + asset.id + "], Name[" + asset.title + "], BookmarkStatus["
                        + asset.isBookmarked + "], ItemPosition:[" + position + "]")

                updateBookmarksStatus(asset, position)
            }

            override fun onAssetFiltered(filteredAssetsCount: Int) {
                Log.d(tagCurrent, "Asset Filtered:Count[$filteredAssetsCount]")

                if(filteredAssetsCount > 0){
                    updateAssetsCount(filteredAssetsCount)
                    //hide filter empty message
                    toggleShowFilterOptionsEmptyMessage(false)
                }else {
                    // A zero count with active filters shows the no-matches message. A zero count
                    // with no filters leaves the views as they are.
                    if(getEnabledFilters(filterItems).size > 0) {
                        //display filter empty message
                        toggleShowFilterOptionsEmptyMessage(true)
                    }
                }
            }
        })

        // Refresh adapter list
        mRecyclerView?.adapter = mAssetsAdapter
        mRecyclerView?.addItemDecoration(mDividerItemDecoration!!)
    }

    private fun getSuggestionText(suggestion: String): TextView {
        val textView = TextView(context)
        // TextView.textSize is in sp, so this is 18sp.
        textView.textSize = 18F
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.marginEnd = resources.getDimension(R.dimen.margin_sixteen).toInt()
        textView.layoutParams = params
        textView.setTextColor(ContextCompat.getColor(context!!, R.color.fragmentGuide_suggestionColorText))
        textView.text = suggestion
        textView.setTypeface(null, Typeface.BOLD)
        textView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Suggestions act only on the search-result screen. The search is requested first,
                // then the bar shows the same text.
                if (tagCurrent == TAG_FRAGMENT_ASSETS_SEARCH_RESULT) {
                    val fragmentManager = fragmentManager!!
                    FragmentAssetSearch.requestSearch(fragmentManager, suggestion)
                    val searchTerm = if(view is TextView) view.text.toString() else ""
                    // informListener defaults to false, so the search bar's listener is not told
                    // about this change.
                    updateCustomSearchBar(searchTerm)
                }
            }
        })

        return textView
    }

    private fun updateSearchSuggestions(suggestions: ArrayList<String>, suggestedAssets: ArrayList<PWAsset>) {
        // Clear existing suggestions.
        requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_searchSuggestionContainerLinearLayout).removeAllViews()

        // Add suggestions; display only 3 suggestions
        var index = 0
        // At most three suggestions are added: the loop stops after index 2, so five suggestions
        // give three views.
        for (suggestion in suggestions) {
            requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_searchSuggestionContainerLinearLayout).addView(getSuggestionText(suggestion))
            if (index == 2) {
                break
            }
            index++
        }

        // Add suggested assets; Update the recyclerview with suggestedAssets
        initializeAssetAdapter(suggestedAssets)
        mRecyclerView?.adapter = mAssetsAdapter
        mRecyclerView?.addItemDecoration(mDividerItemDecoration!!)
        // The count is 0 because these are suggestions, not results; on the search screen the
        // empty current list selects the no-results text.
        updateAssetsCount(0)
        updateFilterOptions()

    }

    /**
     * Display asset filter empty message to user.
     */
    private fun toggleShowFilterOptionsEmptyMessage(showEmptyMessage:Boolean){
        try {
            if(showEmptyMessage){
                //show filter empty message
                // display the view contains empty message
                requireView().findViewById<TextView>(R.id.fragmentAssetBase_textView_assetsEmptyMessage).visibility = View.VISIBLE

                //hide no result found layout
                requireView().findViewById<View>(R.id.fragmentAssetBase_noSearchResultFoundLayout).visibility = View.GONE

                //hide sort filter container
                requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_sortContainerLinearLayout).visibility = View.GONE

                //hide recycler view
                requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_assetContainerLinearLayout).visibility = View.GONE

                //set no filter results found text
                requireView().findViewById<TextView>(R.id.fragmentAssetBase_textView_assetsEmptyMessage).text = getString(R.string.fragmentAssets_noFilterResourcesFound)
            }else{
                //hide the no result layout
                requireView().findViewById<View>(R.id.fragmentAssetBase_noSearchResultFoundLayout).visibility = View.GONE
                //hide empty message text view
                requireView().findViewById<TextView>(R.id.fragmentAssetBase_textView_assetsEmptyMessage).visibility = View.GONE
                //display sort bar
                requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_sortContainerLinearLayout).visibility = View.VISIBLE
                //display the recycler view
                requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_assetContainerLinearLayout).visibility = View.VISIBLE
            }
        }catch (e: java.lang.Exception){
            Log.d(TAG, "[fragmentAssetBase:toggleShowFilterOptionsEmptyMessage()]Exception Occurred:${e.message}")
        }
    }
    /**
     * Display bookmarks empty message to user.
     *
     * @param showNoBookmarksMessage    Whether to show no bookmark items found text or not.
     */
    protected fun toggleShowNoBookmarksMessage(showNoBookmarksMessage:Boolean){
        try {
            if(showNoBookmarksMessage){
                //show no bookmark items found string resource
                // display the view contains empty message
                requireView().findViewById<TextView>(R.id.fragmentAssetBase_textView_assetsEmptyMessage).visibility = View.VISIBLE

                //hide no result found layout
                requireView().findViewById<View>(R.id.fragmentAssetBase_noSearchResultFoundLayout).visibility = View.GONE

                //hide sort filter container
                requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_sortContainerLinearLayout).visibility = View.GONE

                //hide recycler view
                requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_assetContainerLinearLayout).visibility = View.GONE

                //set no bookmark found text
                requireView().findViewById<TextView>(R.id.fragmentAssetBase_textView_assetsEmptyMessage).text = getString(R.string.fragmentAssets_noBookmarkItems)
            }else{
                //hide the no result layout
                requireView().findViewById<View>(R.id.fragmentAssetBase_noSearchResultFoundLayout).visibility = View.GONE
                //hide empty message text view
                requireView().findViewById<TextView>(R.id.fragmentAssetBase_textView_assetsEmptyMessage).visibility = View.GONE
                //display sort bar
                requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_sortContainerLinearLayout).visibility = View.VISIBLE
                //display the recycler view
                requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_assetContainerLinearLayout).visibility = View.VISIBLE
            }
        }catch (e: java.lang.Exception){
            Log.d(TAG, "[fragmentAssetBase:toggleShowNoBookmarksMessage()]Exception Occurred:${e.message}")
        }
    }

    /**
     * Make visible the no search results message so that it shows to the user.
     */
    protected fun toggleShowNoSearchResultsMessage(showNoSearchResultsMessage: Boolean) {
        try {
            // The spoken no-results message is posted 4000 ms later, whichever of the two views is
            // shown. Its own try block covers the case where the fragment is gone by then.
            if (showNoSearchResultsMessage) {
                    // If the user has not clicked the Do not show tip button then show search tips.
                    if(BlCommonGuide.getSearchTipsStatusFromSharedPreference(activity!!)){
                        // Search tips are shown until the user opts out. Otherwise the plain
                        // no-results text is shown.
                        requireView().findViewById<View>(R.id.fragmentAssetBase_noSearchResultFoundLayout).visibility = View.VISIBLE
                        // hide empty message text
                        requireView().findViewById<TextView>(R.id.fragmentAssetBase_textView_assetsEmptyMessage).visibility = View.GONE
                        // Add a listener to button Do not show tips
                        requireView().findViewById<TextView>(R.id.fragmentAssetSearch_doNotShowTipTextView).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                BlCommonGuide.setSearchTipsStatusFromSharedPreference(activity!!)
                                // Re-running with true after the preference is stored swaps the
                                // tips for the plain no-results message.
                                toggleShowNoSearchResultsMessage(true)
                            }
                        })
                    }else{
                        // hide Search tip controls
                        requireView().findViewById<View>(R.id.fragmentAssetBase_noSearchResultFoundLayout).visibility = View.GONE
                        // display the view contains empty message
                        requireView().findViewById<TextView>(R.id.fragmentAssetBase_textView_assetsEmptyMessage).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.fragmentAssetBase_textView_assetsEmptyMessage).text = getString(R.string.fragmentAssets_noSearchResultsFound)
                    }

                // hide sort filter container
                requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_sortContainerLinearLayout).visibility = View.GONE
                // hide recycler view
                requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_assetContainerLinearLayout).visibility = View.GONE

                // Spoken feedback for the search result after a delay of 4 seconds.
                Handler().postDelayed({
                    // Set talkback feedback is 'No search result found.'
                    try {
                        val noSearchResultsMessage = getString(R.string.fragmentAssets_noSearchResultsFound)
                        BlCommon.announceForAccessibility(context!!, noSearchResultsMessage)
                    }catch (e: Exception){
                        Log.d(TAG, "[FragmentAssetBase:updateAssetsCount] Exception Occurred:: " + e.message)
                    }
                }, 4000)
            } else {

                // hide Search tip controls
                requireView().findViewById<View>(R.id.fragmentAssetBase_noSearchResultFoundLayout).visibility = View.GONE
                // hide empty message text view
                requireView().findViewById<TextView>(R.id.fragmentAssetBase_textView_assetsEmptyMessage).visibility = View.GONE
                // display sort bar
                requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_sortContainerLinearLayout).visibility = View.VISIBLE
                // display the recycler view
                requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_assetContainerLinearLayout).visibility = View.VISIBLE
            }
        }catch (e: java.lang.Exception){
            Log.d(TAG, "[fragmentAssetBase:toggleShowNoSearchResultsMessage()]Exception Occurred:${e.message}")
        }
    }

    // Update number of assets text, content description for assets count
    private fun updateAssetsCount(assetsCount: Int) {
        var assetsCountContentDescription: String?

         try {
            //Display plural result count text
            if (tagCurrent == TAG_FRAGMENT_ASSETS_SEARCH_RESULT) {

                // No results found for query
                if (getAssets().isEmpty()) {
                    // On the search screen, the text depends on whether the stored results are
                    // empty, not on assetsCount. The no-results string is always formatted with 0.
                    requireView().findViewById<TextView>(R.id.fragmentAssetBase_resourcesCountTextView).text = String.format(getString(R.string.fragmentAssetBase_resultCountText_noResults), 0)
                    assetsCountContentDescription = String.format(getString(R.string.fragmentAssetBase_contentDescriptionNoResultsFoundText), assetsCount)
                } else {
                    requireView().findViewById<TextView>(R.id.fragmentAssetBase_resourcesCountTextView).text = String.format(getString(R.string.fragmentAssetBase_resultCountText), assetsCount)
                    assetsCountContentDescription = String.format(getString(R.string.fragmentAssetBase_contentDescriptionResultCountText), assetsCount)
                }
            } else {
                requireView().findViewById<TextView>(R.id.fragmentAssetBase_resourcesCountTextView).text = String.format(getString(R.string.fragmentAssetBase_resourceCountText), assetsCount)
                // Set content description for resources count text view
                assetsCountContentDescription = String.format(getString(R.string.fragmentAssetBase_contentDescriptionResourceCountText), assetsCount)
            }
            requireView().findViewById<TextView>(R.id.fragmentAssetBase_resourcesCountTextView).contentDescription = assetsCountContentDescription

             // Spoken feedback for the results count after a delay of 4 seconds.
             Handler().postDelayed({
                 // The count is announced 4000 ms after the update; failures at that point, such
                 // as a detached fragment, are only logged.
                 try {
                     // Set talkback feedback.
                     BlCommon.announceForAccessibility(context!!, assetsCountContentDescription!!)
                 }catch (e: Exception){
                     Log.d(TAG, "[FragmentAssetBase:updateAssetsCount] Exception Occurred:: " + e.message)
                 }
             }, 4000)
        }catch (e: Exception){
            Log.d(TAG, "[FragmentAssetBase:updateAssetsCount] Exception Occurred:: " + e.message)
        }

    }

    // Update sort filter view (700/701: relevance, 702/703: title, 704/705: date created)
    private fun updateSortBy(sortBy: Int) {
        // Content description for sort by relevance/title/date created
        var assetsSortByCntDesc = ""
        // A code outside 700 to 705 leaves the icon and label unchanged and sets an empty content
        // description.
        when (sortBy) {
            700 -> {
                requireView().findViewById<ImageView>(R.id.fragmentAssetBase_sortFilterImageView).setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.icon_up_arrow_selected))
                requireView().findViewById<TextView>(R.id.fragmentAssetBase_sortFilterTextView).text = getText(R.string.fragmentAssetBase_sortByRelevanceText)

                // Content description for relevance sort by
                assetsSortByCntDesc = getString(R.string.fragmentAssetBase_contentDescriptionSortByRelevanceAscendingText) + " " + getString(R.string.contentDescription_projectListOpenSortByOptions)
            }
            701 -> {
                requireView().findViewById<ImageView>(R.id.fragmentAssetBase_sortFilterImageView).setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.icon_down_arrow_selected))
                requireView().findViewById<TextView>(R.id.fragmentAssetBase_sortFilterTextView).text = getText(R.string.fragmentAssetBase_sortByRelevanceText)

                // Content description for relevance sort by
                assetsSortByCntDesc = getString(R.string.fragmentAssetBase_contentDescriptionSortByRelevanceDescendingText) + " " + getString(R.string.contentDescription_projectListOpenSortByOptions)
            }
            702 -> {
                requireView().findViewById<ImageView>(R.id.fragmentAssetBase_sortFilterImageView).setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.icon_up_arrow_selected))
                requireView().findViewById<TextView>(R.id.fragmentAssetBase_sortFilterTextView).text = getText(R.string.fragmentAssetBase_sortByTitleText)

                // Content description for title sort by
                assetsSortByCntDesc = getString(R.string.fragmentAssetBase_contentDescriptionSortByTitleAscendingText) + " " + getString(R.string.contentDescription_projectListOpenSortByOptions)

            }
            703 -> {
                requireView().findViewById<ImageView>(R.id.fragmentAssetBase_sortFilterImageView).setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.icon_down_arrow_selected))
                requireView().findViewById<TextView>(R.id.fragmentAssetBase_sortFilterTextView).text = getText(R.string.fragmentAssetBase_sortByTitleText)

                // Content description for title sort by
                assetsSortByCntDesc = getString(R.string.fragmentAssetBase_contentDescriptionSortByTitleDescendingText) + " " + getString(R.string.contentDescription_projectListOpenSortByOptions)
            }
            704 -> {
                requireView().findViewById<ImageView>(R.id.fragmentAssetBase_sortFilterImageView).setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.icon_up_arrow_selected))
                requireView().findViewById<TextView>(R.id.fragmentAssetBase_sortFilterTextView).text = getText(R.string.fragmentAssetBase_sortByDateCreatedText)

                // Content description for created sort by
                assetsSortByCntDesc = getString(R.string.fragmentAssetBase_contentDescriptionSortByDateCreatedAscendingText) + " " + getString(R.string.contentDescription_projectListOpenSortByOptions)
            }
            705 -> {
                requireView().findViewById<ImageView>(R.id.fragmentAssetBase_sortFilterImageView).setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.icon_down_arrow_selected))
                requireView().findViewById<TextView>(R.id.fragmentAssetBase_sortFilterTextView).text = getText(R.string.fragmentAssetBase_sortByDateCreatedText)

                // Content description for created sort by
                assetsSortByCntDesc = getString(R.string.fragmentAssetBase_contentDescriptionSortByDateCreatedDescendingText) + " " + getString(R.string.contentDescription_projectListOpenSortByOptions)
            }
        }
        // Set content description for sort by layout
        requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_assetFilterLinearLayout).contentDescription = assetsSortByCntDesc

        // The field is updated here, so a sort picked in the dialog is what gets saved and
        // restored.
        this.sortBy = sortBy
        // The click is rewired each time; onClick only reacts to this container.
        requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_assetFilterLinearLayout).setOnClickListener(this)
        mAssetsAdapter?.sortAssets(sortBy)

        // Push filter analytics
        val filterOptions = getAnalyticsFilterType()
        // Filter analytics are pushed on every sort update, including the one issued by
        // updateAssetsAdaptor.
        pushFilterAnalytics(filterOptions,getAnalyticsSortType())
    }

    private fun updateAdapter() {
        mAssetsAdapter?.notifyDataSetChanged()
    }

    override fun onClick(view: View) {
        // Only the sort container is wired to this listener, so other views are ignored.
        if (view == requireView().findViewById<LinearLayout>(R.id.fragmentAssetBase_assetFilterLinearLayout)) {
            Log.d(TAG, "Sort assets clicked.")
            val fragmentManager = activity!!.supportFragmentManager
            // The dialog gets the current tag and sort code so it can preselect them.
            BottomSheetDialogSortAssets.showBottomSheetDialogSortAssets(fragmentManager, tagCurrent, sortBy, this)
        }
    }

    /**
     * A sort mode was selected by the user.
     */
    override fun onDialogSortModeSelected(sortBy: Int) {
        Log.d(TAG, "Selected sort by:$sortBy")
        updateSortBy(sortBy)
    }

    /**
     * Subclasses override this method to implement their logic.
     */
    abstract fun onRetryClicked()

    /**
     * Subclasses override this method to push analytics data using their own implementation.
     */
    abstract fun pushAnalytics()

    /**
     * User canceled sort assets interaction.
     */
    override fun onDialogSortAssetsCanceled() {
        Log.d(TAG, "User canceled sort assets.")
    }

    /**
     * @return The screen name used by analytics.
     */
    protected fun getScreenName(): String {
        // Unknown tags report the class TAG.
        return when (tagCurrent) {
            TAG_FRAGMENT_ASSETS -> "Writers Guide: Browse Assets"
            TAG_FRAGMENT_ASSETS_CORE_CONCEPTS -> "Writers Guide: Core Concept"
            // Search results report the same screen name as browsing.
            TAG_FRAGMENT_ASSETS_SEARCH_RESULT -> "Writers Guide: Browse Assets"
            TAG_FRAGMENT_ASSETS_BOOKMARKS -> "Writers Guide: Bookmark Assets"
            else -> TAG
        }
    }

    /**
     * This method update Bookmark status for guide tab
     */
    private fun updateBookmarksStatus(asset: PWAsset, position: Int) {
        Log.d(tagCurrent, "Asset Selected:ID[" + asset.id + "], Name[" + asset.title + "], BookmarkStatus["
                + asset.isBookmarked + "], ItemPosition:[" + ((position)) + "]")

        // The orientation is pinned before the asynchronous bookmark call. The success and error
        // handlers release it through resetOrientationAfterDelay.
        fixOrientation()

        if (asset.isBookmarked) {
            // Remove bookmark for item
            val requestRemoveBookmark = PWBookmarkRequest(asset.id.toString(),
                    WriterApplication.getInstance().smsUserId.toString())
            PWWritersGuideService.removeBookmark(requestRemoveBookmark)
        } else {
            // Check the total number of bookmarks the user has (through API call). If it is less than 100 then continue with adding the bookmark.
            PWWritersGuideService.requestBookmarks(WriterApplication.getInstance().smsUserId.toString(),
                    object : PWRequestBookmarksCallback {
                        override fun onRequestBookmarkSuccess(bookmarksResponse: PWBookmarksResponse) {
                            val assetResponse = bookmarksResponse.assetsResponse
                            val count = assetResponse.count!!
                            // The add is allowed only while the server-side count is below the
                            // limit. With MAX_BOOKMARKS at 100, a user with 99 bookmarks can add
                            // one more; at 100 the alert is shown instead.
                            if (count < MAX_BOOKMARKS) {
                                val request = PWBookmarkRequest(asset.id.toString(),
                                        WriterApplication.getInstance().smsUserId.toString())
                                PWWritersGuideService.addBookmark(request)
                            } else {
                                // User has reached limit of num of Bookmarks. Show the user an alert
                                val fragmentManager = fragmentManager!!
                                DialogCustomAlert.show(fragmentManager,
                                        getString(R.string.dialogAddBookmarks_alertTitle),
                                        getString(R.string.dialogAddBookmarks_alertMessage))
                                // Reassigning the adapter rebinds every row from the asset data,
                                // whose bookmark flag was not changed by this attempt.
                                mRecyclerView?.adapter = mAssetsAdapter
                                resetOrientationAfterDelay()
                            }
                        }

                        override fun onRequestBookmarkError(errorEvent: PWErrorEvent?) {
                            Log.d(TAG, "Error " + errorEvent?.errorMessage)
                            // Same rebind on a failed count request, so each row again reflects
                            // the asset's stored bookmark state.
                            mRecyclerView?.adapter = mAssetsAdapter
                            resetOrientationAfterDelay()
                        }
                    })
        }
    }

    /**
     * This method handled error response
     */
    protected fun handleUnsuccessfulResponse(errorEvent: PWErrorEvent) {
        // Hide progress dialog
        val errorMessage = getString(R.string.dialogCustom_ErrorMessageDefaultText) + " " + errorEvent.errorMessage
        Log.d(TAG, errorMessage)
        // Progress is hidden and rows rebound before the error is handled, whatever its type.
        hideProgressDialog()
        updateAdapter()
        var mFailureEventName = ""
        // Error types not listed here change no screen state and push no analytics, but the
        // orientation is still released below.
        when (errorEvent.errorType) {
            // Bookmarks, lesson assets, asset by id and suggestions: the inline error with retry.
            -46, -44, -49, -50 -> {
                currentScreenStatus = SCREEN_STATUS_ERROR
                errorEventReceived = errorEvent
                // Redrawn in the error state, which hides the loading bar and shows the inline error.
                updateUI()
            }
            // Add bookmark failed
            -47 -> {
                mFailureEventName = "add_bookmark"
                // Snackbars appear only while this fragment is in the foreground.
                if (isFragmentForeGround) {
                    // A description equal to the known "already bookmarked" string is shown as is;
                    // anything else gets the generic add-failure text.
                    if(errorEvent.errorDescription == getString(R.string.fragmentGuideAlreadyBookmarkedError)) {
                        // show with the bottom message
                        UiCommon.showSnackBar(requireView().findViewById<ConstraintLayout>(
                                R.id.fragmentAssetBase_mainConstraintLayout), errorEvent.errorDescription)
                    }else{
                        // Show an error SnackBar
                        UiCommon.showSnackBar(requireView().findViewById<ConstraintLayout>(
                                R.id.fragmentAssetBase_mainConstraintLayout),
                                getString(R.string.activityWebViewAsset_addToBookmarkFail_errorMessage))
                    }
                }
            }
            // Remove bookmark failed
            -48 -> {
                mFailureEventName = "remove_bookmark"
                if (isFragmentForeGround) {
                    // A description equal to the known "not bookmarked" string is shown as is;
                    // anything else gets the generic remove-failure text.
                    if(errorEvent.errorDescription == getString(R.string.fragmentGuideNotBookmarkedError)) {
                        // show with the bottom message
                        UiCommon.showSnackBar(requireView().findViewById<ConstraintLayout>(
                                R.id.fragmentAssetBase_mainConstraintLayout), errorEvent.errorDescription)
                    }else{
                        // Show an error SnackBar
                        UiCommon.showSnackBar(requireView().findViewById<ConstraintLayout>(
                                R.id.fragmentAssetBase_mainConstraintLayout),
                                getString(R.string.activityWebViewAsset_removeFromBookmarksFail_errorMessage))
                    }
                }
            }
            -45 -> {
                errorEventReceived = errorEvent
                // A 400 code moves to the no-search-results state and redraws. Any other code
                // shows the inline error instead.
                if(errorEvent.errorCode == 400){
                    currentScreenStatus = SCREEN_STATUS_ERROR_SEARCH_ASSETS
                    updateUI()
                }else {
                    currentScreenStatus = SCREEN_STATUS_ERROR
                    customExceptionHandlerLayout?.showErrorInline(errorEvent, tagCurrent != TAG_FRAGMENT_ASSETS_SEARCH_RESULT)
                }
            }
        }

        // Push failure analytics for bookmark errors
        if(!TextUtils.isEmpty(mFailureEventName) && isFragmentForeGround){
            // Failure analytics are pushed only for bookmark errors and only while in the
            // foreground.
            val debugMessage = String.format(getString(R.string.analytics_debugMessageError),
                    errorEvent.errorCode, errorEvent.errorMessage, errorEvent.errorDescription)

            val eventData = EventLogger.GTMEvent.Builder(activity!!, tagCurrent, mFailureEventName, getScreenName(), "failure")
            eventData.setDebugMessage(debugMessage)
            EventLogger.getInstance(context!!).pushEvent(eventData.build())
        }

        // Remove fix orientation after some time.
        resetOrientationAfterDelay()
    }

    /**
     * This method handled bookmark success response
     */
    protected fun handleSuccessfulBookmarkResponse(bookmarkResponse: PWBookmarkResponse) {
        Log.d(TAG, "Successful bookmark Response:: ID[" + bookmarkResponse.assetId + "], Status[" + bookmarkResponse.status + "]")
        var bookmarkEventName = ""

        // Update the assets.
        val asset = updateAssetWithBookmarkStatus(bookmarkResponse)
        // The adapter is refreshed even when no asset in the current tag matched the response.
        updateAdapter()

        // Push bookmark analytics
        if(isFragmentForeGround) {

            // The asset is null when the bookmarked id is not in the current tag's list; empty
            // strings are reported then.
            val contentValue = asset?.title ?: ""
            val secondaryContentValue = asset?.contentType?.key ?: ""

            // Accessibility talkback feedback for add-remove bookmark
            if(bookmarkResponse.status == 1){
                // Status 1 means the bookmark was added; any other status is treated as a removal.
                bookmarkEventName = "add_bookmark"
                if (BlCommon.isAccessibilityEnabled(activity!!)) {
                    BlCommon.announceForAccessibility(activity!!, getString(R.string.fragmentAssets_bookmarkAdded))
                }
            }
            else{
                bookmarkEventName = "remove_bookmark"
                if (BlCommon.isAccessibilityEnabled(activity!!)) {
                    BlCommon.announceForAccessibility(activity!!, getString(R.string.fragmentAssets_bookmarkRemoved))
                }
            }

            val eventData = EventLogger.GTMEvent.Builder(activity!!, tagCurrent, bookmarkEventName, getScreenName(), "success")
            eventData.setContentValue(contentValue)
            // The content type key is lowercased before being sent.
            eventData.setSecondaryContentValue(secondaryContentValue.toLowerCase())
            EventLogger.getInstance(context!!).pushEvent(eventData.build())
        }

        // Remove fix orientation after some time.
        resetOrientationAfterDelay()
    }

    /**
     * Only the current tag's list is searched; the same asset stored under another tag keeps its
     * old flag.
     */
    private fun updateAssetWithBookmarkStatus(bookmarkResponse: PWBookmarkResponse): PWAsset? {
        for (asset in getAssets()) {
            // The asset id in the response is a string and is parsed with toInt, so a non-numeric
            // id throws here. Only the first asset with a matching id in the current tag's list is
            // updated.
            if (asset.id == bookmarkResponse.assetId.toInt()) {
                asset.isBookmarked = bookmarkResponse.status == 1
                return asset
            }
        }
        return null
    }

    /**
     * Sent under the current tag and screen name with a fixed "success" result.
     */
    private fun pushFilterAnalytics(filter: String, sortBy: String) {
        EventLogger.getInstance(context!!).pushFilterWritersGuideResultsEvent(activity!!, tagCurrent,
                getScreenName(), filter,sortBy, "success")
    }

    // Return selected filter options in format required for Analytics eg: All Pearson, Reference Resources
    private fun getAnalyticsFilterType():String{

        val filterOptions: ArrayList<String?> = ArrayList()

        if(filterItems != null && filterItems!!.isNotEmpty()) {

            // Topic selections count only on the browse screen; on other screens, only type
            // selections decide.
            val hasSelectedTopic = if (tagCurrent == TAG_FRAGMENT_ASSETS) BlCommonGuide.isFilterTopicSelected(filterItems!!) else false
            val hasSelectedType = BlCommonGuide.isFilterTypeSelected(filterItems!!)
            // With no topic or type selected, the single label "All Pearson" is reported.
            if (!hasSelectedTopic && !hasSelectedType) filterOptions.add("All Pearson")
            else {
                for (item in filterItems!!) {
                    if (item.isItemSelected) {
                        filterOptions.add(item.itemTitle)
                    }
                }
            }
        }

        // Joined with ", ", so selected items A and B give "A, B". A null or empty list gives an
        // empty string.
        return filterOptions.joinToString()
    }

    // Return selected sort options in format required for Analytics eg: relevance, title
    private fun getAnalyticsSortType():String{
        val sortByType: String
        when (sortBy) {
            // Any code other than 700 and 701, including 704 and 705, is reported as title.
            700, 701 -> sortByType = "relevance"
            else -> sortByType = "title"
        }
        return sortByType
    }

    companion object {
        val TAG: String = FragmentAssetBase::class.java.simpleName

        /**
         * These values are written to the saved instance state and read back as plain ints, so
         * renumbering them changes what a restored screen shows.
         */
        const val SCREEN_STATUS_IDLE = 0
        const val SCREEN_STATUS_REQUEST_IN_PROGRESS = 1
        const val SCREEN_STATUS_REQUEST_SUCCESS = 2
        const val SCREEN_STATUS_ERROR = 3
        const val SCREEN_STATUS_SUGGESTIONS = 4
        const val SCREEN_STATUS_NO_RESULTS_WITH_SUGGESTIONS = 5
        const val SCREEN_STATUS_ERROR_SEARCH_ASSETS = 6

        /**
         * Bundle keys for the values written in onSaveInstanceState; renaming one loses that value
         * on restore.
         */
        const val EXTRA_KEY_SCREEN_STATUS = "extra_key_screen_status"
        const val EXTRA_KEY_SORT_BY = "extra_key_sort_by"
        const val EXTRA_KEY_CURRENT_TAG = "extra_key_current_tag"
        const val EXTRA_KEY_FILTER_ITEMS = "extra_key_filter_items"
        const val EXTRA_KEY_SUGGESTED_ASSETS = "extra_key_suggested_assets"
        const val EXTRA_KEY_SUGGESTIONS = "extra_key_suggestions"

        /**
         * Tags are the simple class names of the subclasses. Renaming one of those classes changes
         * its tag, its key in assetsMap and any tag value already saved in an instance state.
         */
        val TAG_FRAGMENT_ASSETS: String = FragmentAsset::class.java.simpleName
        val TAG_FRAGMENT_ASSETS_CORE_CONCEPTS: String = FragmentAssetCoreConcept::class.java.simpleName
        val TAG_FRAGMENT_ASSETS_SEARCH_RESULT: String = FragmentAssetSearch::class.java.simpleName
        val TAG_FRAGMENT_ASSETS_BOOKMARKS: String = FragmentAssetBookmark::class.java.simpleName


        /**
         * Compared with the server-side bookmark count before an add.
         */
        const val MAX_BOOKMARKS = 100

        // Assets per fragment tag
        private val assetsMap = HashMap<String, ArrayList<PWAsset>>()

        const val ARG_TAG = "param_tag"
    }

}
