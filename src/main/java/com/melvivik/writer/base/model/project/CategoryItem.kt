/*
 * Wraps three kinds of int code for category items in Parcelable classes: item options, order
 * status and display mode. Each class writes its single int and reads it back through its own
 * CREATOR.
 */
package com.melvivik.writer.base.model.project

import android.os.Parcel
import android.os.Parcelable

object CategoryItem {

    class Option(val option: Int) : Parcelable {

        /**
         * Reads the one int that writeToParcel writes.
         */
        constructor(parcel: Parcel) : this(parcel.readInt()) {}

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(option)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            /**
             * Option codes run from 31 to 35 and do not overlap the mode codes (21 to 24) or the
             * order codes (662 and 663).
             */
            const val CATEGORY_ITEM_OPTION_HIDE = 31
            const val CATEGORY_ITEM_OPTION_SHOW = 32
            const val CATEGORY_ITEM_OPTION_DELETE = 33
            const val CATEGORY_ITEM_OPTION_EDIT = 34
            const val CATEGORY_ITEM_OPTION_ADD = 35

            @JvmField
            val CREATOR: Parcelable.Creator<Option> = object : Parcelable.Creator<Option> {
                override fun createFromParcel(parcel: Parcel): Option {
                    return Option(parcel)
                }

                override fun newArray(size: Int): Array<Option?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    class OrderStatus(val status: Int) : Parcelable {

        constructor(parcel: Parcel) : this(parcel.readInt())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(status)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            /**
             * Only two states are defined. The class does not check that status is one of them.
             */
            const val CATEGORY_ORDER_STARTED = 662
            const val CATEGORY_ORDER_STOPPED = 663

            @JvmField
            val CREATOR: Parcelable.Creator<OrderStatus> = object : Parcelable.Creator<OrderStatus> {
                override fun createFromParcel(parcel: Parcel): OrderStatus {
                    return OrderStatus(parcel)
                }

                override fun newArray(size: Int): Array<OrderStatus?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * The default is CATEGORY_ITEM_MODE_DEFAULT.
     */
    class Mode(val mode: Int = CATEGORY_ITEM_MODE_DEFAULT) : Parcelable {

        /**
         * The default mode applies only when no argument is given. A Mode read from a parcel takes
         * whatever int was written.
         */
        constructor(parcel: Parcel) : this(parcel.readInt())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(mode)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            /**
             * ProjectChecklistCategoryItem starts with NO_TASKS and switches to ADD in its add
             * constructor.
             */
            const val CATEGORY_ITEM_MODE_DEFAULT = 21
            const val CATEGORY_ITEM_MODE_NO_TASKS = 22
            const val CATEGORY_ITEM_MODE_EDIT = 23
            const val CATEGORY_ITEM_MODE_ADD = 24


            @JvmField
            val CREATOR: Parcelable.Creator<Mode> = object : Parcelable.Creator<Mode> {
                override fun createFromParcel(parcel: Parcel): Mode {
                    return Mode(parcel)
                }

                override fun newArray(size: Int): Array<Mode?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
