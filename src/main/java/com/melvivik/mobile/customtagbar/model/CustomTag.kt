/*
 * Describes one tag: the title shown, an optional payload item, and a type constant that picks how
 * CustomTagView draws it.
 */
package com.melvivik.mobile.customtagbar.model

data class CustomTag<T>(val tagTitle: String, val item: T?, val customTagType: Int = CUSTOM_TAG_TYPE_DEFAULT) {

    companion object {
        const val CUSTOM_TAG_TYPE_DEFAULT: Int = 0b1100000011
        const val CUSTOM_TAG_TYPE_CLEAR_ALL: Int = 0b1100000100
        const val CUSTOM_TAG_TYPE_MORE: Int = 0b1100000101
    }
}
