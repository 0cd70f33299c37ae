/*
 * Helpers for the writing guide: filter checks over a list of WGAsset.FilterItem, the choice of
 * which URL to open for a PWAsset, HTML rendering of asset text across Android versions, and a
 * one-way search-tips flag kept in shared preferences. isAssetFiltered takes the two flags that
 * isFilterTopicSelected and isFilterTypeSelected compute, and it runs a per-asset scan only for a
 * filter kind whose flag is set.
 */
package com.melvivik.writer.base.util.bl

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.webkit.URLUtil

import com.melvivik.writer.base.model.guide.WGAsset
import com.melvivik.writer.lib.wg.model.PWAsset

object BlCommonGuide {

    /**
     * Display strings for guide sections, sort orders and asset types; none of them is read inside
     * this object.
     */
    const val WG_ITEM_NAME_WRITING = "Writing"
    const val WG_ITEM_NAME_GRAMMAR = "Grammar"
    const val WG_ITEM_NAME_RESEARCH = "Research"
    const val WG_ITEM_NAME_BOOKMARKS = "Bookmarks"
    const val WG_ITEM_NAME_DISCIPLINES = "Disciplines"

    const val WG_SORT_ORDER_RELEVANCE = "Relevance (high to low)"
    const val WG_SORT_ORDER_NAME = "Title (ascending)"

    const val WG_ASSET_TYPE_PEARSON_ALL = "All Pearson"
    const val WG_ASSET_TYPE_CORE_CONCEPT = "Core Concept"
    const val WG_ASSET_TYPE_EXAMPLE = "Example"
    const val WG_ASSET_TYPE_TEXT = "Text"
    const val WG_ASSET_TYPE_VIDEO = "Video"
    const val WG_ASSET_TYPE_QUIZ = "Quiz"
    const val WG_ASSET_TYPE_AUDIO = "Audio"
    const val WG_ASSET_TYPE_PURDUE_OWL = "Purdue OWL"


    // Shared Preference Keys
    private const val KEY_SHARED_PREFERENCE_SEARCH_TIPS = "WGSearchTips"

    /**
     * Returns true when the key has never been written, so search tips show by default until the
     * setter below is called.
     */
    fun getSearchTipsStatusFromSharedPreference(context: Context): Boolean {
        return SharedPreferenceHelper.getSharedPreferenceBoolean(context, KEY_SHARED_PREFERENCE_SEARCH_TIPS, true)
    }

    /**
     * Always stores false whatever the current value, so after one call the getter returns false;
     * nothing here writes true back.
     */
    fun setSearchTipsStatusFromSharedPreference(context: Context) {
        SharedPreferenceHelper.setSharedPreferenceBoolean(context, KEY_SHARED_PREFERENCE_SEARCH_TIPS, false)
    }

    // Item type 911 marks topic (sub-lesson) filters, 912 marks content type filters
    fun isFilterTopicSelected(filterItems: ArrayList<WGAsset.FilterItem>): Boolean {
        for (asset in filterItems) {
            if ((asset.itemType == 911) && asset.isItemSelected) {
                return true
            }
        }

        return false
    }

    /**
     * Same scan as isFilterTopicSelected but for type 912; it returns false for an empty list.
     */
    fun isFilterTypeSelected(filterItems: ArrayList<WGAsset.FilterItem>): Boolean {
        for (asset in filterItems) {
            if ((asset.itemType == 912) && asset.isItemSelected) {
                return true
            }
        }

        return false
    }

    /**
     * Returns false when neither flag is set, so with no active filter no asset counts as
     * filtered.
     */
    fun isAssetFiltered(asset: PWAsset, filterTopicSelected: Boolean, filterTypeSelected: Boolean, filterItems: ArrayList<WGAsset.FilterItem>): Boolean {
        var isFiltered = false

        if (filterTopicSelected) {
            isFiltered = isAssetFilteredByTopic(asset, filterItems)
        }

        if (filterTypeSelected) {
            isFiltered = isAssetFilteredByType(asset, filterItems)
        }

        return isFiltered
    }

    /**
     * Matches only selected topic items, by exact string equality between the item's title and the
     * asset's subLesson.
     */
    private fun isAssetFilteredByTopic(asset: PWAsset, filterItems: ArrayList<WGAsset.FilterItem>): Boolean {
        for (item in filterItems) {
            if (item.isItemSelected) {
                if (item.itemType == 911) {
                    if (item.itemTitle == asset.subLesson) {
                        return true
                    }
                }
            }
        }

        return false
    }

    /**
     * Matches only selected type items, by exact string equality between the item's title and
     * asset.contentType.key.
     */
    private fun isAssetFilteredByType(asset: PWAsset, filterItems: ArrayList<WGAsset.FilterItem>): Boolean {
        for (item in filterItems) {
            if (item.isItemSelected) {
                if (item.itemType == 912) {
                    if (item.itemTitle == asset.contentType.key) {
                        return true
                    }
                }
            }
        }

        return false
    }

    fun getAssetUrl(asset: PWAsset): String? {

        val desktopUrl = asset.desktopUrl
        val mobileUrl = asset.mobileUrl

        // Example: a mobileUrl of "   ", or one that URLUtil rejects, falls back to desktopUrl,
        // which is returned without any check and may be null.
        if (mobileUrl == null || mobileUrl.isBlank() || !URLUtil.isValidUrl(mobileUrl)) {
            return desktopUrl
        } else {
            return mobileUrl
        }
    }

    fun getHtmlFormattedContent(unformattedText: String): Spanned {

        val htmlFormattedText: Spanned
        // FROM_HTML_MODE_COMPACT needs API 24 (N); older devices use the single-argument form,
        // which takes no mode flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlFormattedText = Html.fromHtml(unformattedText, Html.FROM_HTML_MODE_COMPACT)
        } else {
            htmlFormattedText = Html.fromHtml(unformattedText)
        }

        return htmlFormattedText
    }
}
