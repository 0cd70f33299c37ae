/*
 * Holds distinct Int codes for sorting sources; as plain constants they carry no order or labels
 * and are matched by equality.
 */
package com.melvivik.writer.base.model.source

object SourcesSortBy {
    const val SOURCES_SORT_BY_DUE_DATE_ASC = 0x2B7
    const val SOURCES_SORT_BY_DUE_DATE_DESC = 0x2B8
    const val SOURCES_SORT_BY_AUTHOR = 0x2B9
    const val SOURCES_SORT_BY_PROJECT_SOURCES = 0x2BA
    const val SOURCES_SORT_BY_SOURCES_RELEVANCE = 0x2BB
    const val SOURCES_SORT_BY_SOURCES = 0x2BD
}
