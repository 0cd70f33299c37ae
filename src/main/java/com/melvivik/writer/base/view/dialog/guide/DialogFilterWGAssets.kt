/*
 * A full-height dialog lets the user toggle asset filter items, shown as a flat list or grouped
 * into sections. show() hands it the items and listener before it is shown, and setFilterItems
 * decides which list type onViewCreated builds. Each toggle reported by an adapter is appended to
 * selectedFilterItems. Done passes filterItems to the listener, while Close or a cancel first
 * rewrites matching items through clearSelectedFilterItems. update() swaps new items into an
 * instance that is already added and found by TAG.
 */
package com.melvivik.writer.base.view.dialog.guide

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvivik.writer.base.R
import com.melvivik.writer.base.adapter.wg.AdapterAssetFilterOptions
import com.melvivik.writer.base.adapter.wg.AdapterAssetSimpleFilterOptions
import com.melvivik.writer.base.model.guide.WGAsset
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.bl.WGAssembler
import com.melvivik.writer.base.util.ui.ExpandableListDividerItemDecoration
import com.melvivik.writer.base.util.ui.UiCommon

class DialogFilterWGAssets : DialogFragment(), View.OnClickListener {

    /**
     * The list the adapters and the Done callback work on; clearSelectedFilterItems writes into
     * these same items.
     */
    private var filterItems = ArrayList<WGAsset.FilterItem>()
    /**
     * Grows by one entry per toggle callback, repeats included, and nothing here ever removes
     * entries.
     */
    private var selectedFilterItems = ArrayList<WGAsset.FilterItem>()
    private var filterSections = ArrayList<WGAsset.FilterItemSection>()
    private var filterType: Int = FILTER_TYPE_SIMPLE
    private var filterWGAssetsListener: DialogFilterWGAssetsListener? = null
    private var recyclerView: RecyclerView? = null
    private var filterOptionsAdapter: AdapterAssetFilterOptions? = null
    private var simpleFilterOptionsAdapter: AdapterAssetSimpleFilterOptions? = null

    /**
     * Must run before onViewCreated, or the view is built from the empty defaults and the simple
     * type.
     */
    private fun setFilterItems(filterItems: ArrayList<WGAsset.FilterItem>) {
        this.filterItems = filterItems
        this.filterSections = WGAssembler.getFilterSections(this.filterItems)
        // Sections are used only when grouping yields two or more; zero or one section falls back
        // to the flat list, e.g. 1 section → FILTER_TYPE_SIMPLE.
        this.filterType = if (filterSections.size > 1) FILTER_TYPE_SECTIONS else FILTER_TYPE_SIMPLE
    }

    private fun setDialogFilterAssetsListener(listener: DialogFilterWGAssetsListener) {
        this.filterWGAssetsListener = listener
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Set here because the dialog window exists by this point, so its enter and exit animation
        // style can be replaced.
        dialog?.window?.attributes?.windowAnimations = R.style.AppTheme_DialogFilterOptionsAnimation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run in onCreate, before the dialog and its window are created, or it has
        // no effect.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogFilterOptionsTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_filter_wg_assets, container).apply {
            val activityContext: Context = this@DialogFilterWGAssets.context!!
            val isTabletLayout: Boolean = UiCommon.isTablet(activityContext)
            // On phones back presses and outside taps are ignored, so only the Close and Done
            // buttons end the dialog; on tablets they cancel, which runs onCancel and its revert.
            dialog?.setCancelable(isTabletLayout)
            dialog?.setCanceledOnTouchOutside(isTabletLayout)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.dialogFilterWGAssets_closeButtonLinearLayout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.dialogFilterWGAssets_doneButtonLinearLayout).setOnClickListener(this)

        recyclerView = requireView().findViewById<View>(R.id.dialogFilterWGAssets_filterOptionsRecyclerView) as RecyclerView
        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView?.layoutManager = linearLayoutManager
        // activity!! throws if the fragment is detached when the view is created.
        recyclerView?.addItemDecoration(ExpandableListDividerItemDecoration(activity!!, R.drawable.divider_recycler_view))
        recyclerView?.itemAnimator?.let { itemAnimator ->
            if (itemAnimator is DefaultItemAnimator) {
                // With change animations off, a changed row is rebound in place instead of being
                // cross-faded between old and new holders.
                itemAnimator.supportsChangeAnimations = false
            }
        }

        val activityContext: Context = context!!
        if (UiCommon.isTablet(activityContext)) {
            requireView().findViewById<TextView>(R.id.dialogFilterWGAssets_titleTextView).apply {
                typeface = UiCommon.getTypefaceMedium(activityContext)
            }
        }

        // If the system recreates this fragment without going through show(), the fields are still
        // at their defaults, so an empty flat list is shown and the listener is null.
        if (filterType == FILTER_TYPE_SIMPLE) {
            updateSimpleFilterOptionsAdapter(filterItems)
        }
        else {
            updateFilterOptionsAdapter(filterSections)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the sectioned adapter has its state saved and restored; the flat adapter keeps
        // nothing across recreation.
        filterOptionsAdapter?.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        filterOptionsAdapter?.onRestoreInstanceState(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()

        val activityContext: Context = context!!
        if (UiCommon.isTablet(activityContext)) {
            // Tablets get a side panel 45% of the screen wide, e.g. 2000 px → 900 px, full height.
            val smallWidth: Int = (resources.displayMetrics.widthPixels * 0.45).toInt()
            dialog?.window?.setLayout(smallWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            val windowParams: WindowManager.LayoutParams? = dialog?.window?.attributes
            windowParams?.gravity = Gravity.END
            // The attributes are assigned back so the window applies the new END gravity and the
            // panel docks at the end edge.
            dialog?.window?.attributes = windowParams
        }
        else {
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onResume() {
        super.onResume()

        val eventLogger = EventLogger.getInstance(activity!!)
        eventLogger.pushScreenViewEvent(activity!!, TAG, "Writers Guide: Filter Options")
    }

    override fun onCancel(dialog: DialogInterface) {
        // Items are reverted before super.onCancel, so the dialog is still attached while its
        // state is rewritten.
        clearSelectedFilterItems()
        super.onCancel(dialog)
        Log.d(TAG, "[DialogFilterWGAssets::onCancel]")
    }

    override fun onClick(view: View?) {
        // Clicks are told apart by comparing the clicked view with the two button layouts found
        // again in the current view.
        if (view ==  requireView().findViewById<LinearLayout>(R.id.dialogFilterWGAssets_closeButtonLinearLayout)) {
            closeDialogFilterAssets()
        }
        else if (view == requireView().findViewById<LinearLayout>(R.id.dialogFilterWGAssets_doneButtonLinearLayout)) {
            updateFilterOptions()
        }
    }

    private fun updateSimpleFilterOptionsAdapter(filterItems: ArrayList<WGAsset.FilterItem>) {
        simpleFilterOptionsAdapter = AdapterAssetSimpleFilterOptions(filterItems, object: AdapterAssetSimpleFilterOptions.AssetFilterSimpleOptionsAdaptorListener {
            override fun onFilterItemChanged(filterItem: WGAsset.FilterItem) {
                Log.d(TAG, "Filter item changed: " + filterItem.itemTitle + "[" + filterItem.isItemSelected + "].")
                selectedFilterItems.add(filterItem)
            }
        })
        recyclerView?.adapter = simpleFilterOptionsAdapter
    }

    private fun updateFilterOptionsAdapter(filterSections: ArrayList<WGAsset.FilterItemSection>) {
        filterOptionsAdapter = AdapterAssetFilterOptions(filterSections, object: AdapterAssetFilterOptions.AssetFilterOptionsAdaptorListener {
            override fun onFilterSectionSelected(title: String?) {
                Log.d(TAG, "Filter section selected: $title")
            }

            override fun onFilterItemChanged(filterItem: WGAsset.FilterItem) {
                Log.d(TAG, "Filter item changed: " + filterItem.itemTitle + "[" + filterItem.isItemSelected + "].")
                selectedFilterItems.add(filterItem)
                // After every toggle, all rows of the sectioned list are rebound.
                filterOptionsAdapter?.notifyDataSetChanged()
            }
        })
        recyclerView?.adapter = filterOptionsAdapter
    }

    private fun clearSelectedFilterItems() {
        for (filterItem in filterItems) {
            // Items are matched by itemTitle against a copy of the recorded list. Each match sets
            // the item's flag to the opposite of the recorded entry's flag, e.g. an entry recorded
            // as true makes the item false.
            for (selectedFilterItem in ArrayList(selectedFilterItems).filter { filterItem.itemTitle == it.itemTitle }) {
                // Undo each selection change recorded while the dialog was open
                filterItem.isItemSelected = !selectedFilterItem.isItemSelected
            }
        }
    }

    private fun updateFilterOptions() {
        // Sends the full filterItems list, not only the changed entries; selectedFilterItems is
        // not consulted.
        filterWGAssetsListener?.onDoneButtonClicked(filterItems)
        dismiss()
    }

    private fun closeDialogFilterAssets() {
        clearSelectedFilterItems()
        filterWGAssetsListener?.onCloseButtonClicked()
        dismiss()
    }

    companion object {

        /**
         * Doubles as the fragment tag that update() uses to find a showing dialog.
         */
        val TAG: String = DialogFilterWGAssets::class.java.simpleName
        private const val FILTER_TYPE_SIMPLE = 1
        private const val FILTER_TYPE_SECTIONS = 2

        /**
         * The only path here that sets items and listener before the view is created.
         */
        fun show(fragmentManager: FragmentManager, filterItems: ArrayList<WGAsset.FilterItem>, listener: DialogFilterWGAssetsListener) {
            val filterDialog = DialogFilterWGAssets()
            filterDialog.setFilterItems(filterItems)
            filterDialog.setDialogFilterAssetsListener(listener)
            filterDialog.show(fragmentManager, TAG)
        }

        /**
         * Does nothing if no fragment carries TAG, or if it is not this type or not added.
         * Otherwise it re-derives the type and replaces the adapter with a new one.
         */
        fun update(fragmentManager: FragmentManager, filterItems: ArrayList<WGAsset.FilterItem>, listener: DialogFilterWGAssetsListener) {
            val dialog = fragmentManager.findFragmentByTag(TAG)
            if (dialog != null) {
                if (dialog is DialogFilterWGAssets && dialog.isAdded) {
                    dialog.apply {
                        setFilterItems(filterItems)
                        setDialogFilterAssetsListener(listener)
                        // A new adapter is built even when the type is unchanged, so the
                        // RecyclerView rebinds every row from the new items.
                        if (filterType == FILTER_TYPE_SIMPLE) updateSimpleFilterOptionsAdapter(filterItems) else updateFilterOptionsAdapter(filterSections)
                    }
                }
            }
        }
    }

    /**
     * Implemented by the caller of show() or update(); Done receives the items, while Close gets
     * no data.
     */
    interface DialogFilterWGAssetsListener {
        fun onCloseButtonClicked()
        fun onDoneButtonClicked(filterItems: ArrayList<WGAsset.FilterItem>)
    }
}
