/*
 * Holds the Writers Guide list models. FilterItem is a parcelable filter entry that carries its
 * own type code and selection state. FilterItemSection groups filter items under a heading for an
 * expandable list and tags the group with a section type. SortBy lists integer sort codes.
 * FilterItem fields are written to a Parcel and read back one by one, so the writer and the reader
 * must keep the same order.
 */
package com.melvivik.writer.base.model.guide

import android.os.Parcel
import android.os.Parcelable

import com.libs.expandablerecyclerview.models.ExpandableGroup

/**
* Writers Guide asset (e.g. lesson, video etc.)
**/
object WGAsset {

    /**
     * Filter items
     */
    class FilterItem(
            var itemTitle: String,
            var itemType: Int = FilterItemSection.FILTER_ITEM_TYPE_TOPIC,
            var isItemSelected: Boolean = false) : Parcelable {
        /**
         * Reads the fields in the order writeToParcel writes them: title, type, then a byte. A
         * null title becomes an empty string, and any nonzero byte counts as selected.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString() ?: "",
                parcel.readInt(),
                parcel.readByte() != 0.toByte()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(itemTitle)
            parcel.writeInt(itemType)
            // The Boolean is stored as one byte, 1 when selected and 0 otherwise.
            parcel.writeByte(if (isItemSelected) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The companion is named CREATOR so that Android's Parcelable machinery finds it as the
         * static CREATOR field.
         */
        companion object CREATOR : Parcelable.Creator<FilterItem> {
            override fun createFromParcel(parcel: Parcel): FilterItem {
                return FilterItem(parcel)
            }

            override fun newArray(size: Int): Array<FilterItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Filter items section
     */
    class FilterItemSection(itemSectionTitle: String = FILTER_ITEM_SECTION_TITLE_TOPIC,
                            filterItems: MutableList<FilterItem>,
                            var itemSectionType: Int = FILTER_ITEM_TYPE_TOPIC) : ExpandableGroup<FilterItem>(itemSectionTitle, filterItems) {

        companion object {

            const val FILTER_ITEM_SECTION_TITLE_TOPIC = "Topic"
            const val FILTER_ITEM_SECTION_TITLE_TYPE = "Type"

            /**
             * FilterItem and FilterItemSection both default their type to the topic code, 911.
             */
            const val FILTER_ITEM_TYPE_TOPIC = 911
            const val FILTER_ITEM_TYPE_TYPE = 912


        }
    }

    /**
     * Sort types
     */
    object SortBy {

        /**
         * Each criterion has an ascending code, and the next integer is its descending code, for
         * example title 702 and 703.
         */
        const val SORT_BY_RELEVANCE_ASC = 700
        const val SORT_BY_RELEVANCE_DESC = 701

        const val SORT_BY_TITLE_ASC = 702
        const val SORT_BY_TITLE_DESC = 703

        const val SORT_BY_DATE_CREATED_ASC = 704
        const val SORT_BY_DATE_CREATED_DESC = 705
    }
}
