/*
 * Integer codes for sorting projects by due date, name or creation date, each in ascending and
 * descending order, using values 691 to 696.
 */
package com.melvivik.writer.base.model.project

object SortBy {

    const val SORT_BY_DUE_DATE_ASC = 691
    const val SORT_BY_DUE_DATE_DESC = 692


    const val SORT_BY_PROJECT_NAME_ASC = 693
    const val SORT_BY_PROJECT_NAME_DESC = 694

    const val SORT_BY_DATE_CREATED_ASC = 695
    const val SORT_BY_DATE_CREATED_DESC = 696
}
